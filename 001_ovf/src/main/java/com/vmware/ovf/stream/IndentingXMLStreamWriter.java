/*
 * Wraps another XMLStreamWriter and adds line breaks and indentation around elements and comments,
 * passing most other calls straight through. Two fields carry the layout state: _depth counts open
 * elements, and _startElement records whether the last opened item has had no nested element
 * since. Start-tag calls indent before writing and writeEndElement unindents before writing. Empty
 * elements and comments do both, so depth is unchanged. Output comes out right only when each
 * start tag is matched by one writeEndElement, returning _depth to zero.
 */
package com.vmware.ovf.stream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class IndentingXMLStreamWriter implements XMLStreamWriter
{
    final private XMLStreamWriter _stream;
    final private String _indent;
    /**
     * Count of open elements; indent raises it before a tag is written and unindent lowers it.
     */
    private int _depth = 0;
    /**
     * True from an indent until the next unindent, so an element below the root whose content is
     * only text, or nothing, closes on the same line it opened.
     */
    private boolean _startElement = false;

    IndentingXMLStreamWriter(XMLStreamWriter stream)
    {
        _stream = stream;
        // The default indent is two spaces per level.
        _indent = "  ";
    }

    IndentingXMLStreamWriter(XMLStreamWriter stream, String indent)
    {
        _stream = stream;
        _indent = indent;
    }

    @Override
    public void writeStartElement(String localName) throws XMLStreamException
    {
        indent();
        _stream.writeStartElement(localName);
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName)
        throws XMLStreamException
    {
        indent();
        _stream.writeStartElement(namespaceURI, localName);
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI)
        throws XMLStreamException
    {
        indent();
        _stream.writeStartElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement(String namespaceURI, String localName)
        throws XMLStreamException
    {
        indent();
        _stream.writeEmptyElement(namespaceURI, localName);
        // Paired with the indent above so depth returns to its earlier value. Since _startElement
        // is still true, no break is written after the tag unless at top level.
        unindent();
    }

    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI)
        throws XMLStreamException
    {
        indent();
        _stream.writeEmptyElement(prefix, localName, namespaceURI);
        unindent();
    }

    @Override
    public void writeEmptyElement(String localName) throws XMLStreamException
    {
        indent();
        _stream.writeEmptyElement(localName);
        unindent();
    }

    @Override
    public void writeEndElement() throws XMLStreamException
    {
        // Unindent runs before the end tag so the tag lines up with its own start tag.
        unindent();
        _stream.writeEndElement();
    }

    @Override
    public void writeEndDocument() throws XMLStreamException
    {
        _stream.writeEndDocument();
    }

    @Override
    public void close() throws XMLStreamException
    {
        _stream.close();
    }

    @Override
    public void flush() throws XMLStreamException
    {
        _stream.flush();
    }

    @Override
    public void writeAttribute(String localName, String value)
        throws XMLStreamException
    {
        // Attributes and namespaces get no whitespace, since they belong to the start tag just
        // written.
        _stream.writeAttribute(localName, value);
    }

    @Override
    public void writeAttribute(String prefix, String namespaceURI,
        String localName, String value) throws XMLStreamException
    {
        _stream.writeAttribute(prefix, namespaceURI, localName, value);
    }

    @Override
    public void writeAttribute(String namespaceURI, String localName,
        String value) throws XMLStreamException
    {
        _stream.writeAttribute(namespaceURI, localName, value);
    }

    @Override
    public void writeNamespace(String prefix, String namespaceURI)
        throws XMLStreamException
    {
        _stream.writeNamespace(prefix, namespaceURI);
    }

    @Override
    public void writeDefaultNamespace(String namespaceURI)
        throws XMLStreamException
    {
        _stream.writeDefaultNamespace(namespaceURI);
    }

    @Override
    public void writeComment(String data) throws XMLStreamException
    {
        indent();
        _stream.writeComment(data);
        unindent();
    }

    @Override
    public void writeProcessingInstruction(String target)
        throws XMLStreamException
    {
        _stream.writeProcessingInstruction(target);
    }

    @Override
    public void writeProcessingInstruction(String target, String data)
        throws XMLStreamException
    {
        _stream.writeProcessingInstruction(target, data);
    }

    @Override
    public void writeCData(String data) throws XMLStreamException
    {
        _stream.writeCData(data);
    }

    @Override
    public void writeDTD(String dtd) throws XMLStreamException
    {
        _stream.writeDTD(dtd);
    }

    @Override
    public void writeEntityRef(String name) throws XMLStreamException
    {
        _stream.writeEntityRef(name);
    }

    @Override
    public void writeStartDocument() throws XMLStreamException
    {
        _stream.writeStartDocument();
        // A line break after the declaration puts the root element on its own line, because indent
        // writes nothing at depth zero.
        _stream.writeCharacters("\n");
    }

    @Override
    public void writeStartDocument(String version) throws XMLStreamException
    {
        _stream.writeStartDocument(version);
        _stream.writeCharacters("\n");
    }

    @Override
    public void writeStartDocument(String encoding, String version)
        throws XMLStreamException
    {
        _stream.writeStartDocument(encoding, version);
        _stream.writeCharacters("\n");
    }

    @Override
    public void writeCharacters(String text) throws XMLStreamException
    {
        _stream.writeCharacters(text);
    }

    @Override
    public void writeCharacters(char[] text, int start, int len)
        throws XMLStreamException
    {
        _stream.writeCharacters(text, start, len);
    }

    @Override
    public String getPrefix(String uri) throws XMLStreamException
    {
        return _stream.getPrefix(uri);
    }

    @Override
    public void setPrefix(String prefix, String uri) throws XMLStreamException
    {
        _stream.setPrefix(prefix, uri);
    }

    @Override
    public void setDefaultNamespace(String uri) throws XMLStreamException
    {
        _stream.setDefaultNamespace(uri);
    }

    @Override
    public void setNamespaceContext(NamespaceContext context)
        throws XMLStreamException
    {
        _stream.setNamespaceContext(context);
    }

    @Override
    public NamespaceContext getNamespaceContext()
    {
        return _stream.getNamespaceContext();
    }

    @Override
    public Object getProperty(String name) throws IllegalArgumentException
    {
        return _stream.getProperty(name);
    }

    private void indent() throws XMLStreamException
    {
        _startElement = true;
        // The root gets no leading break; deeper tags start a new line indented by the current
        // depth, before that depth is raised.
        if (_depth > 0)
        {
            writeIndent();
        }
        _depth++;
    }

    private void unindent() throws XMLStreamException
    {
        _depth--;
        // Closing a parent whose last item was a child element puts the end tag on a new indented
        // line, and closing to depth zero always writes a break first. Trace: root, a, empty b,
        // end a, end root gives <root>, a newline and two spaces then <a>, a newline and four
        // spaces then <b/>, a newline and two spaces then </a>, and finally a newline then
        // </root>.
        if (! _startElement && _depth > 0)
        {
            writeIndent();
        }
        else if (_depth == 0)
        {
            _stream.writeCharacters("\n");
        }
        _startElement = false;
    }

    private void writeIndent() throws XMLStreamException
    {
        // Writes a newline plus the indent string repeated _depth times, so depth 2 with the
        // default gives a newline and four spaces.
        _stream.writeCharacters("\n");
        for (int i = 0; i < _depth; i ++)
        {
            _stream.writeCharacters(_indent);
        }
    }
}
