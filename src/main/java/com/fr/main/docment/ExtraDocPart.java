package com.fr.main.docment;

public class ExtraDocPart {
}
