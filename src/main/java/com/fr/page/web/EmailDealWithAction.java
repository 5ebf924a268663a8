package com.fr.page.web;

public class EmailDealWithAction {
}
