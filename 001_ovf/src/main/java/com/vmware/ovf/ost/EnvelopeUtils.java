package com.vmware.ovf.ost;

import com.vmware.ovf.Predicate;
import com.vmware.ovf.handler.ovf11.DeploymentOptionSectionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * @hide
 *
 */
public class EnvelopeUtils {

   /**
    * Matches a section either by class or by QName, depending on which constructor ran. The other
    * criterion stays null and is skipped. Use a new visitor for each search, because the found
    * flag never resets.
    */
   private static class HasSectionVisitor implements NodeElement.NodeVisitor {
      private Class<? extends SectionElement> _type;
      private QName _qName;
      private boolean _found = false;

      public boolean isFound() {
         return _found;
      }

      @Override
      public void visit(NodeElement node) {
         // Once a match is found, further nodes reached through accept are not scanned.
         if (_found) {
            return;
         }
         List<SectionElement> sections = node.getSections();
         for (SectionElement s : sections) {
            // isAssignableFrom lets subclasses of the requested type match too.
            if (_type != null && _type.isAssignableFrom(s.getClass())) {
               _found = true;
            } else if (_qName != null && _qName.equals(s.getQName())) {
               _found = true;
            }
         }
      }

      HasSectionVisitor(Class<? extends SectionElement> type) {
         _type = type;
      }

      HasSectionVisitor(QName qName) {
         _qName = qName;
      }
   }

   /**
    * Collects matching sections from every node it visits, in visit order. The list only grows, so
    * use one instance per search.
    */
   private static class SectionTypeCollectorVisitor implements NodeElement.NodeVisitor {
      private final Class<? extends SectionElement> _type;
      private final List<SectionElement> _parsedSections;

      public List<SectionElement> getSections() {
         return _parsedSections;
      }

      @Override
      public void visit(NodeElement node) {
         List<SectionElement> sections = node.getSections();
         for (SectionElement s : sections) {
            if (_type.isAssignableFrom(s.getClass())) {
               _parsedSections.add(s);
            }
         }
      }

      SectionTypeCollectorVisitor(Class<? extends SectionElement> type) {
         super();
         _type = type;
         _parsedSections = new ArrayList<>();
      }
   }

   private static class SectionQNameCollectorVisitor implements NodeElement.NodeVisitor {
      private final QName _qName;
      private final List<SectionElement> _sections;

      public List<SectionElement> getSections() {
         return _sections;
      }

      @Override
      public void visit(NodeElement node) {
         List<SectionElement> sections = node.getSections();
         for (SectionElement s : sections) {
            // Calls equals on the section's QName, so every visited section needs a non-null
            // QName.
            if (s.getQName().equals(_qName)) {
               _sections.add(s);
            }
         }
      }

      SectionQNameCollectorVisitor(QName qName) {
         super();
         _qName = qName;
         _sections = new ArrayList<>();
      }
   }

   /*
    * Returns true if the given node contains a virtual system.
    */
   public static boolean hasVirtualSystem(NodeElement node) {
      // query ORs this over every node that accept reaches. The result is true if node itself, or
      // any node it visits, is a VirtualSystemElement.
      Predicate<NodeElement> vsPredicate = new Predicate<NodeElement>() {
         private static final long serialVersionUID = 1L;

         @Override
         public boolean evaluate(NodeElement node) {
            return node instanceof VirtualSystemElement;
         }
      };
      return node.query(vsPredicate);
   }

   /*
    * Returns true if node has a section having the given qName.
    * If recursive==true, also searches among descendants of node.
    */
   public static boolean hasSection(NodeElement node, QName sectionQName,
                                    boolean recursive) {
      HasSectionVisitor visitor = new HasSectionVisitor(sectionQName);
      // Calling visit directly checks only node's own sections. accept is used only for the
      // recursive case.
      if (!recursive) {
         visitor.visit(node);
      } else {
         node.accept(visitor);
      }
      return visitor.isFound();
   }

   /*
    * Returns true if node has a section of given class.
    * If recursive==true, also searches among descendants of node.
    */
   public static boolean hasSection(NodeElement node,
            Class<? extends SectionElement> type, boolean recursive) {
      HasSectionVisitor visitor = new HasSectionVisitor(type);
      if (!recursive) {
         visitor.visit(node);
      } else {
         node.accept(visitor);
      }
      return visitor.isFound();
   }

   /*
    * Returns the section in node that has given qName, or null if there is none;
    */
   public static SectionElement getSection(NodeElement node, QName sectionQName) {
      // Returns the first match in section order; later sections with the same QName are ignored.
      List<SectionElement> sections = node.getSections();
      for (SectionElement s : sections) {
         if (s.getQName().equals(sectionQName)) {
            return s;
         }
      }
      return null;
   }

   /*
    * Returns the section in node that has given class, or null if there is none;
    */
   public static <T extends SectionElement> T getSection(NodeElement node,
         Class<? extends SectionElement> type) {
      List<SectionElement> sections = node.getSections();
      for (SectionElement s : sections) {
         // The cast to T is unchecked. If T is not a supertype of type, the ClassCastException
         // appears at the caller's assignment.
         if (type.isAssignableFrom(s.getClass())) {
            return (T) s;
         }
      }
      return null;
   }

   public static <T extends SectionElement> T getSingletonSection(
         NodeElement node, Class<T> type) {
      // Only node's own sections are searched. The assert runs only when assertions are enabled.
      // Otherwise several matches return the first one, and no match throws
      // IndexOutOfBoundsException.
      List<T> sections = getSections(node, type, false);
      assert sections.size() == 1 : "Expected exactly one section of type "
         + type.getName() + ", got " + sections.size() + "";
      return sections.get(0);
   }

   /*
    * Returns a list of sections in node that have given qName.
    * If recursive==true, also searches among descendants of node.
    */
   public static List<SectionElement> getSections(NodeElement node,
         QName sectionQName, boolean recursive) {
      SectionQNameCollectorVisitor visitor = new SectionQNameCollectorVisitor(sectionQName);
      if (!recursive) {
         visitor.visit(node);
      } else {
         node.accept(visitor);
      }
      return visitor.getSections();
   }

   /*
    * Returns a list of sections in node that are of given class.
    * If recursive==true, also searches among descendants of node.
    */
   public static <T extends SectionElement> List<T> getSections(NodeElement node,
         Class<T> type, boolean recursive) {
      SectionTypeCollectorVisitor visitor = new SectionTypeCollectorVisitor(type);
      if (!recursive) {
         visitor.visit(node);
      } else {
         node.accept(visitor);
      }
      // The raw double cast holds because the visitor only adds sections assignable to type.
      return (List<T>) (List) visitor.getSections();
   }

   /**
    * Visitor for any NodeElement
    *
    * @param <T> the sub type of NodeElement
    */
   private static class GetByClassVisitor<T extends NodeElement> implements
         NodeElement.NodeVisitor {
      private final Class<T> nodeClass;
      private final Collection<T> result = new ArrayList<>();

      public GetByClassVisitor(Class<T> nodeClass) {
         super();
         this.nodeClass = nodeClass;
      }

      @Override
      public void visit(NodeElement node) {
         // Unlike the section visitors, this matches the visited node itself, including subclasses
         // of nodeClass.
         if (nodeClass.isInstance(node)) {
            result.add(nodeClass.cast(node));
         }
         return;
      }

      public Collection<T> getResult() {
         return result;
      }
   }

   /**
    * Finds all the nodes with a given NodeElement implementation available in a EnvelopeElement.
    * @param envelopeElement
    * @param nodeClass
    */
   private static <T extends NodeElement> Collection<T> getByClass(
         EnvelopeElement envelopeElement, Class<T> nodeClass) {
      GetByClassVisitor<T> visitor = new GetByClassVisitor<>(nodeClass);
      // Results follow the order in which accept visits the nodes. An envelope with no matches
      // gives an empty collection.
      envelopeElement.accept(visitor);
      return visitor.getResult();
   }

   /**
    * Finds all the virtual systems available in a EnvelopeElement.
    * @param envelopeElement
    * @return a non-null collection
    */
   public static Collection<VirtualSystemElement> getVirtualSystemElements(
         EnvelopeElement envelopeElement) {
      return getByClass(envelopeElement, VirtualSystemElement.class);
   }

   /**
    * Finds all the virtual system collections available in a EnvelopeElement.
    * @param envelopeElement
    * @return a non-null collection
    */
   public static Collection<VirtualSystemCollectionElement> getVirtualSystemCollectionElements(
         EnvelopeElement envelopeElement) {
      return getByClass(envelopeElement, VirtualSystemCollectionElement.class);
   }

   /**
    * Returns a collection of non-OVF elements with a given (namespace-qualified) name
    * @param element
    * @param qName
    */
   public static Collection<Element> getChildrenByQName(Element element,
         QName qName) {
      Collection<Element> anyChildren = element.getAnyChildren();
      Collection<Element> result = new ArrayList<>();
      // Only direct non-OVF children are checked. The result is a fresh list, empty when nothing
      // matches.
      for (Element c : anyChildren) {
         if (qName.equals(c.getQName())) {
            result.add(c);
         }
      }
      return result;
   }

   /**
    * Returns the default ("virtual") configuration,
    * used in the absence of DeploymentOptionSection.
    */
   public static String getDefaultConfiguration() {
      return "";
   }

   /**
    * Returns the collection of all configurations defined in the DeploymentOptionsSection.
    * If the {@code deploymentOptionSection} is null, returns the default ("virtual") configuration.
    */
   public static Collection<String> getConfigurations(DeploymentOptionSectionElement deploymentOptionSection) {
      if (deploymentOptionSection == null) {
         // Collections.singleton is immutable, so callers must not add to the result in this case.
         return Collections.singleton(getDefaultConfiguration());
      } else {
         // Ids keep declaration order and any duplicates. A section with no configurations yields
         // an empty collection, not the default.
         List<DeploymentOptionSectionElement.ConfigurationElement> configurations = deploymentOptionSection.getConfigurations();
         Collection<String> ids = new ArrayList<>(configurations.size());
         for (DeploymentOptionSectionElement.ConfigurationElement config : configurations) {
            ids.add(config.getId());
         }
         return ids;
      }

   }

   /**
    * Finds the proper DeploymentOptionSection in {@code envelope}
    * and calls {@code getConfigurations(deploymentOptionSection)}.
    */
   public static Collection<String> getConfigurations(EnvelopeElement envelope) {
      // Only the envelope's own sections are searched, and the first
      // DeploymentOptionSectionElement wins. If there is none, the default configuration is
      // returned.
      DeploymentOptionSectionElement deploymentOptionSection = EnvelopeUtils.getSection(envelope, DeploymentOptionSectionElement.class);
      return getConfigurations(deploymentOptionSection);
   }
}
