/*
 * Declares what each generated data class provides: access to its properties by numeric index,
 * writing itself out as a DOM element, as text through an XMLCreator or as FastInfoset, reading
 * its contents back from child elements, and copying itself through a Deserializer.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.fastinfoset.FastInfosetSerializer;
import com.raldevik.util.xml.QName;
import com.raldevik.util.xml.XMLCreator;

import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A generated data class: properties reached by index, XML and FastInfoset forms, and cloning.
 */
public interface DataClass {

    QName getSchemaType();

    /**
     * Property access goes by index rather than by name; the PropertyDataHolder and the boxed flag
     * travel with each call.
     */
    Object getSOAProperty(int index, Class iface, PropertyDataHolder pdh, boolean boxed);

    void setSOAProperty(int index, Class iface, PropertyDataHolder pdh, Object value, boolean boxed);

    void addSOAProperty(int index, Class iface, Object item);

    /**
     * Each output form comes in separate calls: the whole fragment under its own element name, the
     * contents alone, and, for the text and FastInfoset forms, the attributes.
     */
    Element serializeFragment(Node parent, NamespaceGenerator ns, String uri, String name) throws SerializationException;

    void serializeContents(Element e, NamespaceGenerator ns) throws SerializationException;

    void serializeFragmentToString(XMLCreator xc, NamespaceGenerator ns, String uri, String name, String typeName)
            throws SerializationException;

    void serializeContentsToString(XMLCreator xc, NamespaceGenerator ns) throws SerializationException;

    void serializeAttributesToString(XMLCreator xc, NamespaceGenerator ns) throws SerializationException;

    void serializeFragmentToFI(FastInfosetSerializer fis, NamespaceGenerator ns, String uri, String name, String typeName)
            throws SerializationException, IOException;

    void serializeContentsToFI(FastInfosetSerializer fis, NamespaceGenerator ns) throws SerializationException, IOException;

    void serializeAttributesToFI(FastInfosetSerializer fis, NamespaceGenerator ns) throws SerializationException, IOException;

    void collectNamespaces(NamespaceGenerator ns);

    void deserializeContents(Deserializer deser, ChildIterator children, Map valuesMap, DeserializationContext ctx)
            throws DeserializationException;

    void deserializationComplete() throws DeserializationException;

    DataClass clone(Deserializer deser, Map valuesMap) throws SerializationException;

    /**
     * The second clone overload adds an int persistence state for the copy.
     */
    DataClass clone(Deserializer deser, Map valuesMap, int clonePersistenceState) throws SerializationException;
}
