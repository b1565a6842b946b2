/*
 * Holds a section listing files to place in the OVF environment, together with the transports that
 * carry it, and writes the section back out. The Builder receives XML attributes and children one
 * at a time. It splits the transport attribute into tokens and checks them against the parser
 * context's supported set. It builds each file child with the nested
 * EnvironmentFileElement.Builder and stores it by path. build stamps the section tag and hands the
 * builder to the constructor, which snapshots the files, and anonymize reverses the process by
 * emitting the transport attribute and one child per file.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfParserFactory;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

public class EnvironmentFilesSectionElement extends SectionElement implements EnvironmentFilesSection {
  private static final long serialVersionUID = 1L;
  /**
   * Read-only view of the builder's transport tokens in the order they were added, repeats
   * included.
   */
  private final Collection<String> _transports;
  /**
   * Filled from the builder's path-keyed map, so at most one file per path reaches the element.
   */
  private final Collection<EnvironmentFileElement> _files;

  protected EnvironmentFilesSectionElement(Builder builder) throws OvfException {
    super(builder);
    // Files are copied into a new list, but their order comes from HashMap iteration rather than
    // the order they were added. Transports are only wrapped, so this view stays backed by the
    // builder's list and would show later transport calls on the same builder.
    _files = Collections.unmodifiableCollection(new LinkedList<>(builder._files.values()));
    _transports = Collections.unmodifiableCollection(builder._transports);
  }

  public Collection<String> getTransports() {
    return _transports;
  }

  public Collection<? extends EnvironmentFileElement> getEnvironmentFiles() {
    return _files;
  }

  public void dump(StringBuilder sb, String indent) {
    sb.append(indent).append(toString()).append("\n");
  }

  @Override
  protected Element anonymize(Element.Builder builder) throws OvfException {
    // An empty transport list omits the attribute entirely; otherwise the tokens are joined with
    // single spaces, so [a, b] becomes "a b".
    if (!_transports.isEmpty())
      builder.attribute(Ovf.Ovf2.TRANSPORT_ATTR, StringUtils.join(_transports, " "));

    for (EnvironmentFileElement file : _files)
      builder.child(file.anonymize());

    return super.anonymize(builder);
  }

  public static Builder newBuilder() {
    // With no parser context, transport accepts any token and reports only repeats.
    return new Builder(null);
  }

  public static Element.Builder builder() {
    return newBuilder();
  }

  public static class Builder extends SectionElement.Builder {
    /**
     * Keyed by path; a second file with the same path is reported as a duplicate and then replaces
     * the first, so the last one wins.
     */
    private final Map<String, EnvironmentFileElement> _files = new HashMap<>();
    private final List<String> _transports = new ArrayList<>();

    public Builder(OvfParserContext ctx) {
      super(ctx, "Config files to be included in OVF environment");
    }

    public Builder file(EnvironmentFileElement file) {
      if (_files.containsKey(file.getPath())) {
        OvfIssue issue = OvfIssue.createDuplicateIdIssue(file.getLocation(), file.getPath());
        addError(issue);
      }
      _files.put(file.getPath(), file);
      return this;
    }

    public Builder transport(String values) {
      Set<String> validTransports = null;
      OvfParserContext ctx = getContext();

      // The valid set is read only when the context supports the property; otherwise
      // validTransports stays null and the membership check below is skipped.
      if (ctx != null && ctx.isPropertySupported(OvfParserFactory.OVF_ENV_TRANSPORTS)) {
        @SuppressWarnings("unchecked")
        Set<String> transports = (Set<String>) ctx.getProperty(OvfParserFactory.OVF_ENV_TRANSPORTS);
        validTransports = transports;
      }

      // Splits on runs of whitespace after trimming, so " a  b" gives the two tokens "a" and "b".
      for (String transport : values.trim().split("\\s+")) {
        // A repeated token is reported as a duplicate and is not checked against the valid set,
        // but it is still appended, so "a a" stores a twice.
        if (_transports.contains(transport)) {
          OvfIssue issue = OvfIssue.createDuplicateIdIssue(getLocation(), transport);
          addError(issue);
        } else if (validTransports != null && !validTransports.contains(transport)) {
          addInvalidAttributeValueError("transport", transport);
        }
        _transports.add(transport);
      }
      return this;
    }

    public Builder attribute(QName name, String value) {
      if (Ovf.Ovf2.TRANSPORT_ATTR.equals(name)) {
        transport(value);
      } else {
        super.attribute(name, value);
      }
      return this;
    }

    public Builder child(Element child) {
      if (Ovf.Ovf2.FILE.equals(child.getQName())) {
        // createElement may return null, in which case the child is dropped and file is not
        // called.
        EnvironmentFileElement fileInfo = createElement(child, new EnvironmentFileElement.Builder(getContext()));
        if (fileInfo != null)
          file(fileInfo);
      } else {
        super.child(child);
      }
      return this;
    }

    public EnvironmentFilesSectionElement build() throws OvfException {
      tagName(Ovf.Ovf2.ENVIRONMENT_FILES_SECTION);

      return new EnvironmentFilesSectionElement(this);
    }

    public EnvironmentFilesSectionElement build(Element section) throws OvfException {
      checkBuildElement(section, Ovf.Ovf2.ENVIRONMENT_FILES_SECTION);
      return (EnvironmentFilesSectionElement) super.build(section);
    }
  }

  public static class EnvironmentFileElement extends Element implements EnvironmentFilesSection.EnvironmentFile {
    private static final long serialVersionUID = 1L;
    private final String _fileRef;
    private final String _path;

    protected EnvironmentFileElement(Builder builder) throws OvfException {
      super(builder);
      _fileRef = builder._fileRef;
      _path = builder._path;
    }

    public String getFileRef() {
      return _fileRef;
    }

    public String getPath() {
      return _path;
    }

    @Override
    protected Element anonymize(Element.Builder builder) throws OvfException {
      // Both attributes are written unconditionally, which matches build requiring both to be
      // non-empty.
      builder.attribute(Ovf.Ovf2.FILE_REF_ATTR, _fileRef);
      builder.attribute(Ovf.Ovf2.PATH_ATTR, _path);
      return super.anonymize(builder);
    }

    public static Builder newBuilder() {
      return new Builder(null);
    }

    public static Element.Builder builder() {
      return newBuilder();
    }

    public static class Builder extends Element.Builder {
      private String _fileRef;
      private String _path;

      public Builder(OvfParserContext ctx) {
        super(ctx);
      }

      public Builder fileRef(String fileRef) {
        _fileRef = fileRef;
        return this;
      }

      public Builder path(String path) {
        _path = path;
        return this;
      }

      public Builder attribute(QName name, String value) {
        // Only the file reference and path attributes are consumed here; any other attribute goes
        // to the base builder.
        if (Ovf.Ovf2.FILE_REF_ATTR.equals(name)) {
          fileRef(value);
        } else if (Ovf.Ovf2.PATH_ATTR.equals(name)) {
          path(value);
        } else {
          super.attribute(name, value);
        }
        return this;
      }

      public EnvironmentFileElement build() throws OvfException {
        tagName(Ovf.Ovf2.FILE);

        // fileRef is checked under a literal name, while path uses the local part of its QName;
        // both must be present and non-empty before the element is constructed.
        checkRequiredAttributeNonEmpty("fileRef", _fileRef);
        checkRequiredAttributeNonEmpty(Ovf.Ovf2.PATH_ATTR.getLocalPart(), _path);

        return new EnvironmentFileElement(this);
      }

      public EnvironmentFileElement build(Element element) throws OvfException {
        checkBuildElement(element, Ovf.Ovf2.FILE);

        return (EnvironmentFileElement) super.build(element);
      }
    }
  }
}
