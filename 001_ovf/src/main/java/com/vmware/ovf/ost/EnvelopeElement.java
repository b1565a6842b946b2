/*
 * Models a parsed OVF envelope as a node holding its References, one content node, the sections it
 * inherits from NodeElement, and any Strings elements. EnvelopeElement.Builder turns generic
 * parsed Elements into typed parts: child() routes each child by qualified name to the References,
 * VirtualSystem, VirtualSystemCollection or Strings builders. build() then validates Strings file
 * references before the Element constructor throws on any collected errors. copy(),
 * mergeSections() and filterSections() work on the node tree through visitors that visit the
 * envelope and then its content. anonymize() goes the other way, flattening the typed parts back
 * into generic child Elements.
 */
package com.vmware.ovf.ost;

import com.vmware.ovf.Constants;
import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.tuple.Pair;

public class EnvelopeElement extends NodeElement implements Iterable<Pair<String, ContentElement>>, EnvelopeNode {

   private static final long serialVersionUID = 1L;

   private final String _xmllang;
   private final References _references;
   private final ContentElement _content;
   private final List<StringsElement> _stringsList;

   /**
    * The builder's parts are taken over only after super(b) has run the Element constructor, which
    * throws if the builder collected any errors.
    */
   protected EnvelopeElement(EnvelopeElement.Builder b) throws OvfException {
      super(b);
      _xmllang = b._xmllang;
      _references = b._references;
      _content = b._content;
      _stringsList = b._stringsList;
   }

   public String getXmlLang() {
      return _xmllang;
   }

   @Override
   public ContentElement getContent() {
      return _content;
   }

   @Override
   public References getReferences() {
      return _references;
   }

   @Override
   public List<StringsElement> getStrings() {
      return _stringsList;
   }

   /**
    * Visits this envelope paired with twin, then descends into both contents in parallel. The cast
    * and the paired content call assume twin is an EnvelopeElement whose content tree has the same
    * shape.
    */
   @Override
   public void accept(TwinNodeVisitor v, NodeElement twin) {

      assert twin instanceof EnvelopeElement;
      EnvelopeElement e = (EnvelopeElement) twin;

      v.visit(this, twin);
      _content.accept(v, e.getContent());
   }

   /**
    * Visits the envelope first, then hands the visitor to the content so it reaches the nodes
    * beneath.
    */
   @Override
   public void accept(NodeElement.NodeVisitor v) {

      v.visit(this);
      _content.accept(v);
   }

   /**
    * Builds a new envelope from this one's parts. The content subtree goes through its own copy(),
    * while references, sections, strings and attributes are handed to the builder as the same
    * objects.
    */
   public EnvelopeElement copy() {

      EnvelopeElement ret = null;

      //
      // Setup the OVF context (environment) so that it matches this object's namespace.
      // The copy MUST have the same namespace and version as the original.
      //
      Ovf savedContext = Ovf.getContext();

      try {
         // The namespace picks which OVF version context is installed while building, so the
         // builders' element names match this envelope. Any namespace other than the OVF 1 URI is
         // treated as OVF 2.
         if (Ovf.Ovf1.NAMESPACE_URI.equals(getQName().getNamespaceURI())) {
            Ovf.Ovf1.getInstance().setupContext();

         } else { // assume 2.0

            Ovf.Ovf2.getInstance().setupContext();
         }

         // createBuilder() registers no schema sequence, so the children added below need no
         // particular order.
         Builder builder = createBuilder();

         try {
            builder.references(_references);

            for (SectionElement section : _sections) {
               builder.section(section);
            }

            builder.content(_content.copy());

            for (StringsElement strings : _stringsList) {
               builder.strings(strings);
            }

            builder.xmllang(getXmlLang());
            builder.required(isRequired());

            // xml:lang is never among these attributes, because Builder.attribute diverts it to
            // xmllang, which was set above.
            Map<QName, String> attributes = getAnyAttributes();
            for (QName qn : attributes.keySet()) {
               builder.attribute(qn, attributes.get(qn));
            }

            ret = builder.build();
         } catch (OvfException e) {
            // If building throws, the assertion reports it only when assertions are enabled;
            // otherwise ret stays null and null is returned.
            assert false : "copy failed: " + e.getLocalizedMessage();
         }
      } finally {
         // Restores the context that was active before the call, or clears it if there was none,
         // so the temporary version switch does not outlast this method.
         if (savedContext == null) {
            Ovf.clearContext();
         } else {
            savedContext.setupContext();
         }
      }

      return ret;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {

      // Writes an indented text outline: the envelope line, then references, sections, content and
      // strings, each indented two more spaces.
      sb.append(indent).append("Envelope xml:lang=").append(_xmllang).append("\n");
      indent += "  ";

      _references.dump(sb, indent);

      for (SectionElement section : getSections()) {
         section.dump(sb, indent);
      }

      _content.dump(sb, indent);

      for (StringsElement strings : getStrings()) {
         strings.dump(sb, indent);
      }
   }

   /**
    * Adds the sections of each node of e to the matching node of this envelope.
    *
    * @param e EnvelopeElement to merge sections from.
    */
   public void mergeSections(EnvelopeElement e) {

      // Mutates this envelope: for each pair of matching nodes, e's sections are appended after
      // this node's own, with no removal of duplicates. For that reason e must share this
      // envelope's content structure.
      this.accept(new NodeElement.TwinNodeVisitor() {

         @Override
         public void visit(NodeElement n1, NodeElement n2) {

            // Adds sections from n2 into section list of n1.
            List<SectionElement> list1 = n1.getSections();
            List<SectionElement> list2 = n2.getSections();
            list1.addAll(list2);
            n1.setSections(list1);
         }
      }, e);
   }

   public EnvelopeElement filterSections(Predicate<SectionElement> predicate) {

      // The filtering is done on a copy, so this envelope keeps all its sections. For example, a
      // predicate accepting one section type leaves only those sections on every node of the
      // returned envelope, in their original order.
      EnvelopeElement ret = copy();

      ret.accept(new FilterNodeVisitor(predicate));

      return ret;
   }

   public EnvelopeElement filterSections(Set<QName> types) {

      // Keeps only the sections whose type is in the given set, using Section.SectionFilter.
      return filterSections(new Section.SectionFilter(types));
   }

   @Override
   public Iterator<Pair<String, ContentElement>> iterator() {

      return new ContentIterator(this);
   }

   @Override
   protected Element anonymize(Element.Builder b) throws OvfException {

      // xml:lang is written only when it is non-empty. Children are then added in the order
      // references, sections, content, strings. super.anonymize sets the name, value and location,
      // and appends the remaining generic attributes and children.
      if (!_xmllang.isEmpty()) {

         b.attribute(Constants.XML_LANG_ATTR, _xmllang);
      }

      b.child(_references.anonymize());

      for (SectionElement section : _sections) {
         b.child(section.anonymize());
      }

      b.child(_content.anonymize());

      for (StringsElement strings : _stringsList) {
         b.child(strings.anonymize());
      }

      return super.anonymize(b);
   }

   public static Element.Builder builder() {
      // Returns the schema-free builder, typed as the generic Element.Builder.
      return createBuilder();
   }

   public static class Builder extends NodeElement.Builder {

      /**
       * Stays "" when no xml:lang attribute was seen.
       */
      private String _xmllang = "";
      private References _references;
      private ContentElement _content;
      private final List<StringsElement> _stringsList = new ArrayList<StringsElement>();

      /**
       * Set only when the constructor registered the schema sequence; build() runs the
       * end-of-sequence check only for such builders.
       */
      private boolean _hasSchema = false;

      public Builder(OvfParserContext ctx, boolean hasSchema) {
         super(ctx);

         // With a schema, children must come in this order: References, any extension elements, a
         // VirtualSystem or VirtualSystemCollection, zero or more Strings, and nothing after.
         if (hasSchema) {
            seqReq(OVF.references());
            seqAny(); // Envelope extensions
            seqReq(OVF.virtualSystem(), OVF.virtualSystemCollection());
            seqOptMany(OVF.strings());
            seqNone();

            _hasSchema = true;
         }
      }

      public Builder xmllang(String lang) {
         _xmllang = lang;
         return this;
      }

      public Builder references(References references) {

         // A second References is reported only while schema checking is still on. In either case
         // the later value replaces the earlier one.
         if (_checkSchema && (_references != null)) { // Was already set?
            addError(OvfIssue.createMultipleElementIssue(references.getLocation(), "References"));
         }

         _references = references;
         return this;
      }

      public Builder content(ContentElement vs) {

         if (_checkSchema && (_content != null)) { // Was already set?
            addError(OvfIssue.createMultipleElementIssue(vs.getLocation(), vs.getQName()));
         }

         _content = vs;
         return this;
      }

      public Builder strings(StringsElement strings) {

         // There is no duplicate check: every Strings element is kept, in the order it arrives.
         _stringsList.add(strings);
         return this;
      }

      // override superclass
      @Override
      public Builder child(Element child) {

         // Once a child fails the schema check, checking stays off for the rest of this builder,
         // which also silences the duplicate checks in references() and content().
         if (_checkSchema) {
            _checkSchema = checkSchema(child);
         }

         if (OVF.references().equals(child.getQName())) {

            // When createElement returns null the child is skipped, so the typed setters only ever
            // receive built elements.
            References references = createElement(child, new References.Builder(getContext()));
            if (references != null) {
               references(references);
            }
         }
         else if (OVF.virtualSystem().equals(child.getQName())) {

            VirtualSystemElement vs = createElement(child,
                  new VirtualSystemElement.Builder(getContext()));
            if (vs != null) {
               content(vs);
            }
         }
         else if (OVF.virtualSystemCollection().equals(child.getQName())) {

            VirtualSystemCollectionElement vsc = createElement(child,
                  new VirtualSystemCollectionElement.Builder(getContext()));
            if (vsc != null) {
               content(vsc);
            }
         }
         else if (OVF.strings().equals(child.getQName())) {

            StringsElement strings = createElement(child,
                  new StringsElement.Builder(getContext(), false));
            if (strings != null) {
               strings(strings);
            }
         }
         else {
            // Any other child is handled by NodeElement.Builder.child.
            super.child(child);
         }

         return this;
      }

      @Override
      public Builder attribute(QName name, String value) {

         // xml:lang is kept in its own field rather than with the generic attributes, which is why
         // anonymize() writes it back explicitly.
         if (Constants.XML_LANG_ATTR.equals(name)) {

            xmllang(value);
         }
         else {
            super.attribute(name, value);
         }

         return this;
      }

      @Override
      public EnvelopeElement build() throws OvfException {

         // The tag name is forced to ovf:Envelope, whatever name was set before.
         tagName(OVF.envelope());

         // Files referenced by <Strings> elements must exist and come first in <References>.

         if (_references != null) {
            // Each non-empty fileRef must name a file in References. The loop below strips ids
            // from the front of the file list until it reaches the first file that no Strings
            // element references, and any id left over fails the order rule. Example: refs {a}
            // with files [a, b] empties the set; files [b, a] stops at b and leaves {a}, which
            // raises the error.
            Set<String> msgsFileRefs = new HashSet<>();
            for (StringsElement s : _stringsList) {
               String fileRef = s.getFileRef();
               if (fileRef.isEmpty()) {
                  continue;
               }

               if (!_references.containsFile(fileRef)) {
                  OvfIssue issue = OvfIssue.createInvalidAttributeValueIssue(s.getLocation(), "fileRef", fileRef);
                  addError(issue);
               }
               msgsFileRefs.add(fileRef);
            }
            for (References.FileElement fileElement : _references._files) {
               if (!msgsFileRefs.remove(fileElement.getId())) {
                  break;
               }
            }
            // A fileRef that is missing from References also stays in the set, so it triggers this
            // error in addition to the fileRef error.
            if (!msgsFileRefs.isEmpty()) {
               OvfIssue issue = new OvfIssue(_references.getLocation(), OvfError.PARSE_ERROR, OvfMessage.REFERENCES_STRINGS_NOT_FIRST);
               addError(issue);
            }
         }

         // This check is skipped for builders made by createBuilder(), because they register no
         // sequence.
         if (_hasSchema && _checkSchema) { // If the check was requested.
            checkSchemaEnd();
         }

         return new EnvelopeElement(this);
      }

      @Override
      public EnvelopeElement build(Element e) throws OvfException {

         // Parse-path entry. It verifies that e is ovf:Envelope and adds a required-element error
         // if this builder holds no References or no content when the call begins. super.build(e)
         // then feeds e's children through child() and finishes with build().
         checkBuildElement(e, OVF.envelope());

         if (_references == null) {

            addError(OvfIssue.createRequiredElementIssue(getLocation(), "References"));
         }
         if (_content == null) {

            addError(OvfIssue.createRequiredElementIssue(getLocation(), "VirtualSystem"));
         }

         return (EnvelopeElement) super.build(e);
      }
   }

   /**
    * The list of files an envelope refers to; its builder reports a repeated id or href as an
    * error.
    */
   public static class References extends Element {

      private static final long serialVersionUID = 1L;
      private final Collection<FileElement> _files;

      protected References(Builder b) throws OvfException {
         super(b);
         // Copies the builder's LinkedHashMap values, so the files keep their first-insertion
         // order; the order check in EnvelopeElement.Builder.build reads this collection.
         _files = new ArrayList<FileElement>(b._files.values());
      }

      public Collection<FileElement> getFiles() {
         return _files;
      }

      public void addFile(FileElement file) {
         // Appends after construction, without any check for a duplicate id or href.
         _files.add(file);
      }

      /**
       * Searches the files in order by id and returns null when no file has that id.
       */
      public FileElement getFile(String id) {

         for (FileElement file : _files) {
            if (file.getId().equals(id)) {
               return file;
            }
         }

         return null;
      }

      public boolean containsFile(String id) {
         for (FileElement file : _files) {
            if (file.getId().equals(id)) {
               return true;
            }
         }
         return false;
      }

      public void dump(StringBuilder sb, String indent) {

         if (getFiles().isEmpty()) {
            sb.append(indent).append("References: <none>\n");
         }
         else {
            sb.append(indent).append("References:\n");
         }

         indent += "  ";

         for (FileElement file : getFiles()) {
            file.dump(sb, indent);
         }
      }

      @Override
      protected Element anonymize(Element.Builder b) throws OvfException {

         for (FileElement file : _files) {
            b.child(file.anonymize());
         }

         return super.anonymize(b);
      }

      public static Element.Builder builder() {
         return createBuilder();
      }

      public static Builder createBuilder() {
         return new Builder(null);
      }

      public static class Builder extends Element.Builder {

         /**
          * Keyed by id in insertion order; _hrefs serves only to detect repeated hrefs.
          */
         private final Map<String, FileElement> _files = new LinkedHashMap<String, FileElement>();
         private final Set<String> _hrefs = new HashSet<String>();

         public Builder(OvfParserContext ctx) {
            super(ctx);
         }

         @Override
         protected void seqSchema() {
            seqOptMany(OVF.file());
         }

         public Builder file(FileElement file) {

            // Duplicates are reported but still stored. A repeated id replaces the earlier file
            // while keeping the earlier file's position in the map.
            if (_files.containsKey(file.getId())) {
               addError(OvfIssue.createDuplicateIdIssue(file.getLocation(), file.getId()));
            }

            String href = file.getHref();
            if (_hrefs.contains(href)) {
               addError(OvfIssue.createDuplicateHrefIssue(file.getLocation(), href));
            }

            _files.put(file.getId(), file);
            _hrefs.add(href);

            return this;
         }

         @Override
         public Builder child(Element child) {

            if (OVF.file().equals(child.getQName())) {
               FileElement file = createElement(child, new FileElement.Builder(getContext()));
               if (file != null) {
                  file(file);
               }
            }
            else {
               super.child(child);
            }

            return this;
         }

         @Override
         public References build() throws OvfException {
            tagName(OVF.references());
            return new References(this);
         }

         @Override
         public References build(Element e) throws OvfException {
            checkBuildElement(e, OVF.references());
            return (References) super.build(e);
         }
      }

      public static class FileElement extends Element {

         private static final long serialVersionUID = 1L;
         /**
          * Marks an absent ovf:size; the size fields of both the element and its builder default
          * to it.
          */
         public static final long SIZE_NOT_SPECIFIED = -1;

         private final String _href;
         private final String _id;
         private long _size = -1;
         private final boolean _gzipCompression;
         private final long _chunkSize;

         protected FileElement(FileElement.Builder b) throws OvfException {
            super(b);
            _id = b._id;
            _href = b._href;
            _size = b._size;
            _gzipCompression = b._gzipCompression;
            _chunkSize = b._chunkSize;
         }

         public String getHref() {
            return _href;
         }

         public String getId() {
            return _id;
         }

         /**
          *
          * @return size in bytes as specified in ovf:size. {@link #SIZE_NOT_SPECIFIED} (-1) if not specified.
          */
         public long getSize() {
            return _size;
         }

         public boolean gzipCompression() {
            return _gzipCompression;
         }

         public long getChunkSize() {
            return _chunkSize;
         }

         public void dump(StringBuilder sb, String indent) {

            sb.append(indent).append("File href=").append(getHref());
            sb.append(" id=").append(getId());
            sb.append(" size=").append(getSize());
            sb.append(" chunkSize=").append(_chunkSize);
            sb.append(" gzipCompression=").append(_gzipCompression).append("\n");
         }

         @Override
         protected Element anonymize(Element.Builder b) throws OvfException {

            // The attribute names come from the OVF version context that is active when this is
            // called.
            Ovf OVF = Ovf.getContext();

            b.attribute(OVF.idAttr(), _id);
            b.attribute(OVF.hrefAttr(), _href);
            // Only non-default values are written: compression only for gzip, chunkSize only when
            // positive, and size only when not negative. For example, size -1 and chunkSize -1
            // produce just the id and href attributes.
            if (_gzipCompression) {
               b.attribute(OVF.compressionAttr(), "gzip");
            }

            if (_chunkSize > 0) {
               b.attribute(OVF.chunkSizeAttr(), _chunkSize + "");
            }
            if (_size >= 0) {
               b.attribute(OVF.sizeAttr(), _size + "");
            }

            return super.anonymize(b);
         }

         public static Element.Builder builder() {
            return createBuilder();
         }

         public static Builder createBuilder() {
            return new Builder(null);
         }

         public static class Builder extends Element.Builder {

            private String _href;
            private String _id;
            private long _size = -1;
            private boolean _gzipCompression = false;
            /**
             * -1 means no chunk size was given; anonymize() writes it only when it is above 0.
             */
            private long _chunkSize = -1;

            public Builder(OvfParserContext ctx) {
               super(ctx);
            }

            @Override
            protected void seqSchema() {
               seqNone();
            }

            public Builder href(String href) {
               _href = href;
               return this;
            }

            public Builder id(String id) {
               _id = id;
               return this;
            }

            public Builder size(long size) {
               _size = size;
               return this;
            }

            public Builder gzipCompression(boolean gzip) {
               _gzipCompression = gzip;
               return this;
            }

            public Builder chunkSize(long chunkSize) {
               _chunkSize = chunkSize;
               return this;
            }

            @Override
            public Builder attribute(QName name, String value) {

               if (OVF.idAttr().equals(name)) {
                  id(value);
               }
               else if (OVF.hrefAttr().equals(name)) {
                  href(value);
               }
               else if (OVF.sizeAttr().equals(name)) {
                  size(longNonNegAttrValue(name, value));
               }
               else if (OVF.compressionAttr().equals(name)) {
                  // An empty or "identity" value means no compression and "gzip" turns it on. Any
                  // other value is reported as an invalid attribute value and leaves the flag
                  // false.
                  if ("identity".equals(value) || "".equals(value)) {
                     gzipCompression(false);
                  }
                  else if ("gzip".equals(value)) {
                     gzipCompression(true);
                  }
                  else {
                     OvfIssue issue = OvfIssue.createInvalidAttributeValueIssue(getLocation(), name, value);
                     addError(issue);
                  }
               }
               else if (OVF.chunkSizeAttr().equals(name)) {
                  chunkSize(longNonNegAttrValue(name, value));
               }
               else {
                  super.attribute(name, value);
               }

               return this;
            }

            @Override
            public FileElement build() throws OvfException {
               tagName(OVF.file());

               // A missing id or href is only collected as an error here; the Element constructor
               // then throws with all the collected issues together.
               if (_id == null) {
                  addError(OvfIssue.createRequiredAttributeIssue(getLocation(), "id"));
               }
               if (_href == null) {
                  addError(OvfIssue.createRequiredAttributeIssue(getLocation(), "href"));
               }

               return new FileElement(this);
            }

            @Override
            public FileElement build(Element e) throws OvfException {
               checkBuildElement(e, OVF.file());
               return (FileElement) super.build(e);
            }
         }
      }
   }

   /////////////////////////
   // Inner types...      //
   /////////////////////////
   private static class FilterNodeVisitor implements NodeVisitor {

      private final Predicate<SectionElement> _predicate;

      public FilterNodeVisitor(Predicate<SectionElement> predicate) {
         _predicate = predicate;
      }

      @Override
      public void visit(NodeElement n) {

         // Replaces each node's sections with a new list of those the predicate accepts, keeping
         // their order. A node with no accepted sections ends up with an empty list.
         List<SectionElement> filtered = new ArrayList<SectionElement>();

         for (SectionElement section : n.getSections()) {

            if (_predicate.evaluate(section)) {
               filtered.add(section);
            }
         }

         n.setSections(filtered);
      }
   }

   /**
    * @return a new builder for EnvelopeElement.
    */
   public static Builder createBuilder() {

      // Without a schema, build() skips the end-of-sequence check, while build(Element) still
      // requires References and content.
      return new Builder(null, false); // Use no schema to allow any order for children.
   }
}
