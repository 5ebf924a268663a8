package com.fr.main.impl;

public class LinkWorkBookTemplate {
}
