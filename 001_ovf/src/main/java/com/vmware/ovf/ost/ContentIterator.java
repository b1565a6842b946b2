package com.vmware.ovf.ost;

import com.vmware.ovf.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * This iterator extends the standard behavior of Iterator
 * by providing a way to retrieve the current path at any time,
 * including before any element has been retrieved.
 *
 * If no element has been retrieved yet, the path is set to null.
 *
 * Otherwise, the path is set to the path of the last retrieved element.
 */
public class ContentIterator implements Iterator<Pair<String, ContentElement>> {
   
   /**
    * A FIFO queue, so the tree is walked breadth-first.
    */
   private final LinkedList<Pair<String, ContentElement>> queue = new LinkedList<Pair<String, ContentElement>>();
  
   private Pair<String, ContentElement> current;
   
   public ContentIterator(EnvelopeElement envelope) {
      this(envelope.getContent());
   }
   
   public ContentIterator(ContentElement root) {
      // The root path is the separator followed by the normalized id, as in "/vs1".
      queue.add(new ImmutablePair<String, ContentElement>(ContentElement.PATH_SEPARATOR + StringUtil.normalizeEntityName(root.getOvfId()), root));
   }

   /* (non-Javadoc)
    * @see java.util.Iterator#hasNext()
    */
   public boolean hasNext() {
      return !queue.isEmpty();
   }

   /* (non-Javadoc)
    * @see java.util.Iterator#next()
    */
   public Pair<String, ContentElement> next() {
      if (!hasNext()) {
         throw new NoSuchElementException();
      }
      
      current = queue.removeFirst();
      
      // Children of a collection are appended after everything already queued. Their paths extend
      // the parent's, as in "/root/child".
      if (current.getRight() instanceof VirtualSystemCollectionElement) {
         VirtualSystemCollectionElement vsc = (VirtualSystemCollectionElement)current.getRight();
         for (ContentElement child : vsc.getChildren()) {
            // getPath() already returns the parent's path, because current was set just above.
            queue.addLast(new ImmutablePair<String, ContentElement>(getPath() + ContentElement.PATH_SEPARATOR + StringUtil.normalizeEntityName(child.getOvfId()), child));
         }
      }
      
      return current;
   }

   /* (non-Javadoc)
    * @see java.util.Iterator#remove()
    */
   public void remove() {
      // Removal is not supported.
      throw new UnsupportedOperationException();
   }
   
   /** Return the current path */
   public String getPath() {
      if (current == null) {
         return null;
      } else {
         return current.getLeft();
      }
   }
}
