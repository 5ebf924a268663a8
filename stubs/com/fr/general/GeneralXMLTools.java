// Stand-in for the maker's general library: the XML helpers under their older package name
// (the same as com.fr.general.xml.GeneralXMLTools).
package com.fr.general;

public class GeneralXMLTools extends com.fr.general.xml.GeneralXMLTools {
}
