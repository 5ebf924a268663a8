package com.fr.main.docment;

public class AttributeDocPart {
}
