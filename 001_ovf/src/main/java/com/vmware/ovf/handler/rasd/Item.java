/*
 * Read-only view of a resource item: the configuration ids it belongs to, and its child elements
 * grouped by qualified name.
 */
package com.vmware.ovf.handler.rasd;

import com.google.common.collect.Multimap;
import com.vmware.ovf.ost.Element;

import java.util.Collection;

import javax.xml.namespace.QName;

public interface Item {
    Collection<String> getConfigurations();

    Multimap<QName, Element> getElements();

    Collection<Element> getElements(QName elementName);

    Element getElement(QName elementName);
}
