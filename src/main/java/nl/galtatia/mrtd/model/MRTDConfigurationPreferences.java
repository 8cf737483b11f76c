/*
 * Pairs an access control preference with an extended length APDU preference in a serializable
 * bean. Both fields start null from the constructor and change only through their setters. equals
 * compares them with != (reference identity), hashCode combines their hash codes, and toString
 * prints both.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Holds the access control and extended length APDU preferences.
 */
public class MRTDConfigurationPreferences implements Serializable {

  /**
   * The serial version
   */
  private static final long serialVersionUID = 894471L;

  /**
   * Either field may be null; equals, hashCode and toString all accept null for each.
   */
  private AccessControlPreference accessControlPreference;
  private ExtendedLengthAPDUPreference extendedLengthAPDUPreference;

  /**
   * Constructor
   */
  public MRTDConfigurationPreferences() {}

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    MRTDConfigurationPreferences other = (MRTDConfigurationPreferences) obj;
    // A reference comparison, not equals: two preferences are equal only when each field holds the
    // very same instance, or both are null.
    if (this.accessControlPreference != other.accessControlPreference) {
      return false;
    }
    if (this.extendedLengthAPDUPreference != other.extendedLengthAPDUPreference) {
      return false;
    }
    return true;
  }

  /**
   * @return the accessControlPreference
   */
  public AccessControlPreference getAccessControlPreference() {
    return this.accessControlPreference;
  }

  /**
   * @return the extendedLengthAPDUPreference
   */
  public ExtendedLengthAPDUPreference getExtendedLengthAPDUPreference() {
    return this.extendedLengthAPDUPreference;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    // Starts at 1 and folds in each field as 31 * result + hash, with 0 for null; two null fields
    // give 31 * (31 * 1 + 0) + 0 = 961.
    int result = 1;
    result =
        prime * result + (this.accessControlPreference == null ? 0 : this.accessControlPreference.hashCode());
    result = prime * result
        + (this.extendedLengthAPDUPreference == null ? 0 : this.extendedLengthAPDUPreference.hashCode());
    return result;
  }

  /**
   * @param accessControlPreference the accessControlPreference to set
   */
  public void setAccessControlPreference(final AccessControlPreference accessControlPreference) {
    this.accessControlPreference = accessControlPreference;
  }

  /**
   * @param extendedLengthAPDUPreference the extendedLengthAPDUPreference to set
   */
  public void setExtendedLengthAPDUPreference(final ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
    this.extendedLengthAPDUPreference = extendedLengthAPDUPreference;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "MRTDConfigurationPreferences [accessControlPreference=" + this.accessControlPreference
        + ", extendedLengthAPDUPreference=" + this.extendedLengthAPDUPreference + "]";
  }
}
