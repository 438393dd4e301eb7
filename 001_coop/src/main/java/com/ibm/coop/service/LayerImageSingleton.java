/*
 * Keeps one shared map from layer name to image source, created lazily under the class lock, with
 * every read and write locking that instance so threads see each other's entries.
 */
package com.ibm.coop.service;

import java.util.HashMap;

public class LayerImageSingleton {
   private static LayerImageSingleton idefault = null;

   private HashMap<String, String> imageMap = new HashMap<String, String>();

   private LayerImageSingleton() {
   }

   public static synchronized LayerImageSingleton getSingleton() {
      if (idefault == null)
         idefault = new LayerImageSingleton();
      return idefault;
   }

   private HashMap<String, String> getImageMap() {
      return imageMap;
   }

   /**
    * Returns null when no image was added for that layer name.
    */
   public String getImage(String layerName) {
      String rslt = null;
      synchronized (this) {
         rslt = getImageMap().get(layerName);
      }
      return rslt;
   }

   /**
    * A repeated layer name replaces its earlier image source.
    */
   public void addImage(String layerName, String imageSrc) {
      synchronized (this) {
         getImageMap().put(layerName, imageSrc);
      }
   }
}
