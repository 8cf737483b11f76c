/*
 * Holds one non-null LogMessage in a Serializable wrapper, and builds one shared
 * SerializationHelper when the class is first loaded. The companion object creates that helper
 * once, through accessCreateHelper, while the static fields are initialised.
 */
package analytics;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import nl.galtatia.logging.data.LogMessage;

import serialization.SerializationHelper;

public final class LogMessageHolder implements Serializable {
   private LogMessage logMessage;
   /**
    * Companion must be assigned before helper, because the helper's initialiser calls through it;
    * static fields initialise in textual order.
    */
   public static final LogMessageHolder.Companion Companion = new LogMessageHolder.Companion(null);
   private static final SerializationHelper helper = Companion.accessCreateHelper(Companion);

   public final LogMessage getLogMessage() {
      return this.logMessage;
   }

   public LogMessageHolder(LogMessage logMessage) {
      Intrinsics.checkNotNullParameter(logMessage, "logMessage");
   
      this.logMessage = logMessage;
   }

   public static final class Companion {
      // yields null when the helper cannot be created
      private final SerializationHelper createHelper() {
         SerializationHelper helper;

         try {
            helper = new SerializationHelper();
         } catch (Exception e) {
            // Any exception from the constructor leaves helper null, so class loading still
            // succeeds.
            helper = null;
         }

         return helper;
      }

      public static final SerializationHelper accessCreateHelper(Companion companion) {
         return companion.createHelper();
      }

      private Companion() {
      }

      /**
       * The marker parameter only exists to reach the private constructor from outside.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
