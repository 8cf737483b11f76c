/*
 * Picks security infos out of a chip's list by kind and, where several of one kind are offered,
 * ranks them by the PassportConfig preferences to choose one. The filter methods copy matching
 * entries into a fresh list in input order; the find-preferred methods sort that list with one of
 * three comparators and take its first entry. Every comparator reduces its preference to
 * comparePreference, which needs only the most and least preferred value. Unknown values are
 * logged and treated as ties, and since Collections.sort is stable, tied entries keep the order
 * they had in the input.
 */
package app.passport;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.jmrtd.PassportService;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.ActiveAuthenticationInfo;
import org.jmrtd.lds.TerminalAuthenticationInfo;

public final class SecurityInfoUtils {
    private static final Logger logger = Logger.getLogger("nl.galtatia");

    // Orders two values by preference: preferred first, lessPreferred last, 0 if equal or unknown.
    private static int comparePreference(Object preferred, Object lessPreferred, Object left, Object right) {
        // Equality is checked first, then the preferred value, then the least preferred. Example
        // with GM preferred and IM last: CAM against IM returns -1 so CAM sorts first, and CAM
        // against GM returns 1 so GM sorts first; two values that are neither anchor are logged
        // and tie.
        if (left.equals(right)) {
            return 0;
        } else if (preferred.equals(left)) {
            return -1;
        } else if (preferred.equals(right)) {
            return 1;
        } else if (lessPreferred.equals(left)) {
            return 1;
        } else if (lessPreferred.equals(right)) {
            return -1;
        } else {
            logger.warning("Cannot compare " + left + " with " + right);
            return 0;
        }
    }

    /**
     * A null input gives an empty list rather than null, and each call returns a new list that the
     * caller may modify.
     */
    public static List<ActiveAuthenticationInfo> filterActiveAuthInfos(Collection<SecurityInfo> securityInfos) {
        List result = new ArrayList();
        if (securityInfos == null) {
            return result;
        } else {
            Iterator iterator = securityInfos.iterator();

            while(iterator.hasNext()) {
                SecurityInfo securityInfo = (SecurityInfo)iterator.next();
                if (securityInfo instanceof ActiveAuthenticationInfo) {
                    result.add((ActiveAuthenticationInfo)securityInfo);
                }
            }

            return result;
        }
    }

    /**
     * PassportService.EF_CVCA is returned when the input is null or when no TerminalAuthenticationInfo with getVersion() of 1 has a non-negative getFileId().
     * Otherwise the first matching entry wins.
     */
    public static short findCvcaFileId(Collection<SecurityInfo> securityInfos) {
        if (securityInfos == null) {
            return PassportService.EF_CVCA;
        } else {
            // Only terminal authentication entries are scanned, in input order, and the first
            // version 1 entry with a usable file id is taken.
            Iterator iterator = filterTerminalAuthInfos(securityInfos).iterator();

            while (iterator.hasNext()) {
                TerminalAuthenticationInfo info = (TerminalAuthenticationInfo)iterator.next();
                if (info.getVersion() == 1) {
                    int value = info.getFileId();
                    if (value >= 0) {
                        // The int file id is narrowed to short; ids above 32767 would wrap to
                        // negative values.
                        return (short)value;
                    }
                }
            }

            return PassportService.EF_CVCA;
        }
    }

    /**
     * Same null and fresh-list rules as filterActiveAuthInfos.
     */
    public static List<ChipAuthenticationInfo> filterCipherInfos(Collection<SecurityInfo> securityInfos) {
        List result = new ArrayList();
        if (securityInfos == null) {
            return result;
        } else {
            Iterator iterator = securityInfos.iterator();

            while(iterator.hasNext()) {
                SecurityInfo securityInfo = (SecurityInfo)iterator.next();
                if (securityInfo instanceof ChipAuthenticationInfo) {
                    result.add((ChipAuthenticationInfo)securityInfo);
                }
            }

            return result;
        }
    }

    /**
     * Returns the first public key info whose key id equals keyId; a null keyId matches the first
     * public key info of any id. The inner loop skips entries of other kinds, and running out of
     * entries logs a warning and returns null.
     */
    public static ChipAuthenticationPublicKeyInfo findChipAuthPublicKeyInfo(BigInteger keyId, Collection<? extends SecurityInfo> securityInfos) {
        Iterator iterator = securityInfos.iterator();

        while(true) {
            SecurityInfo securityInfo;
            do {
                if (!iterator.hasNext()) {
                    logger.warning("No ChipAuthenticationPublicKeyInfo found for keyId " + keyId);
                    return null;
                }

                securityInfo = (SecurityInfo)iterator.next();
            } while(!(securityInfo instanceof ChipAuthenticationPublicKeyInfo));

            ChipAuthenticationPublicKeyInfo publicKeyInfo = (ChipAuthenticationPublicKeyInfo)securityInfo;
            // BigInteger.equals compares by value, so two separate BigInteger objects holding the
            // same id match.
            if (keyId == null || keyId.equals(publicKeyInfo.getKeyId())) {
                return publicKeyInfo;
            }
        }
    }

    public static List<ChipAuthenticationPublicKeyInfo> filterChipAuthPublicKeyInfos(Collection<SecurityInfo> securityInfos) {
        List result = new ArrayList();
        if (securityInfos == null) {
            return result;
        } else {
            Iterator iterator = securityInfos.iterator();

            while(iterator.hasNext()) {
                SecurityInfo securityInfo = (SecurityInfo)iterator.next();
                if (securityInfo instanceof ChipAuthenticationPublicKeyInfo) {
                    result.add((ChipAuthenticationPublicKeyInfo)securityInfo);
                }
            }

            return result;
        }
    }

    public static List<PACEInfo> filterPaceInfos(Collection<SecurityInfo> securityInfos) {
        List result = new ArrayList();
        if (securityInfos == null) {
            return result;
        } else {
            Iterator iterator = securityInfos.iterator();

            while(iterator.hasNext()) {
                SecurityInfo securityInfo = (SecurityInfo)iterator.next();
                if (securityInfo instanceof PACEInfo) {
                    result.add((PACEInfo)securityInfo);
                }
            }

            return result;
        }
    }

    /**
     * Sorting works on the fresh filtered list, so the caller's collection keeps its order; an
     * empty or null input gives null.
     */
    public static ChipAuthenticationInfo findPreferredCipherInfo(Collection<SecurityInfo> securityInfos, PassportConfig.CipherPreference cipherPreference, PassportConfig.AgreementPreference agreementPreference) {
        List infos = filterCipherInfos(securityInfos);
        if (infos != null && !infos.isEmpty()) {
            Collections.sort(infos, new CipherInfoComparator(cipherPreference, agreementPreference));
            return (ChipAuthenticationInfo)infos.get(0);
        } else {
            return null;
        }
    }

    /**
     * Ranks by key agreement alone, so among entries that share an agreement the first one in the
     * input wins.
     */
    public static ChipAuthenticationPublicKeyInfo findPreferredChipAuthPublicKeyInfo(Collection<SecurityInfo> securityInfos, PassportConfig.AgreementPreference agreementPreference) {
        List infos = filterChipAuthPublicKeyInfos(securityInfos);
        if (infos != null && !infos.isEmpty()) {
            Collections.sort(infos, new ChipAuthComparator(agreementPreference));
            return (ChipAuthenticationPublicKeyInfo)infos.get(0);
        } else {
            return null;
        }
    }

    /**
     * Example with the default preferences: a GM entry beats a CAM entry whatever their
     * agreements, and between two GM entries ECDH beats DH.
     */
    public static PACEInfo findPreferredPaceInfo(Collection<SecurityInfo> securityInfos, PassportConfig.MappingPreference mappingPreference, PassportConfig.AgreementPreference agreementPreference) {
        List infos = filterPaceInfos(securityInfos);
        if (infos != null && !infos.isEmpty()) {
            Collections.sort(infos, new PaceInfoComparator(mappingPreference, agreementPreference));
            return (PACEInfo)infos.get(0);
        } else {
            return null;
        }
    }

    public static List<TerminalAuthenticationInfo> filterTerminalAuthInfos(Collection<SecurityInfo> securityInfos) {
        List result = new ArrayList();
        if (securityInfos == null) {
            return result;
        } else {
            Iterator iterator = securityInfos.iterator();

            while(iterator.hasNext()) {
                SecurityInfo securityInfo = (SecurityInfo)iterator.next();
                if (securityInfo instanceof TerminalAuthenticationInfo) {
                    result.add((TerminalAuthenticationInfo)securityInfo);
                }
            }

            return result;
        }
    }

    /**
     * Orders PACE infos by mapping type first and by key agreement only when the mapping types are
     * equal.
     */
    private static class PaceInfoComparator implements Comparator<PACEInfo>, Serializable {
        private PassportConfig.MappingPreference mappingPreference;
        private PassportConfig.AgreementPreference agreementPreference;

        PaceInfoComparator(PassportConfig.MappingPreference mappingPreference, PassportConfig.AgreementPreference agreementPreference) {
            this.mappingPreference = mappingPreference;
            this.agreementPreference = agreementPreference;
        }

        /**
         * Null entries sort after all non-null ones.
         */
        public int compare(PACEInfo first, PACEInfo second) {
            if (first != null && second == null) {
                return -1;
            } else if (first == null && second != null) {
                return 1;
            } else if (first == null && second == null) {
                return 0;
            } else {
                PACEInfo.MappingType firstMapping = PACEInfo.toMappingType(first.getObjectIdentifier());
                PACEInfo.MappingType secondMapping = PACEInfo.toMappingType(second.getObjectIdentifier());
                if (firstMapping == secondMapping) {
                    String firstAgreement = PACEInfo.toKeyAgreementAlgorithm(first.getObjectIdentifier());
                    String secondAgreement = PACEInfo.toKeyAgreementAlgorithm(second.getObjectIdentifier());
                    switch(this.agreementPreference) {
                        case PREFER_ECDH_OVER_DH:
                            return SecurityInfoUtils.comparePreference("ECDH", "DH", firstAgreement, secondAgreement);
                        case PREFER_DH_OVER_ECDH:
                            return SecurityInfoUtils.comparePreference("DH", "ECDH", firstAgreement, secondAgreement);
                        default:
                            // An unknown agreement preference falls through to the mapping switch,
                            // which sees equal mappings and returns 0.
                            SecurityInfoUtils.logger.warning("Unexpected agreement type preferred order: " + this.agreementPreference);
                    }
                }

                // Each case passes only the first and last mapping of its name; comparePreference
                // ranks the middle one by elimination.
                switch(this.mappingPreference) {
                    case PREFER_GM_OVER_CAM_OVER_IM:
                        return SecurityInfoUtils.comparePreference(PACEInfo.MappingType.GM, PACEInfo.MappingType.IM, firstMapping, secondMapping);
                    case PREFER_IM_OVER_CAM_OVER_GM:
                        return SecurityInfoUtils.comparePreference(PACEInfo.MappingType.IM, PACEInfo.MappingType.GM, firstMapping, secondMapping);
                    case PREFER_GM_OVER_IM_OVER_CAM:
                        return SecurityInfoUtils.comparePreference(PACEInfo.MappingType.GM, PACEInfo.MappingType.CAM, firstMapping, secondMapping);
                    case PREFER_IM_OVER_GM_OVER_CAM:
                        return SecurityInfoUtils.comparePreference(PACEInfo.MappingType.IM, PACEInfo.MappingType.CAM, firstMapping, secondMapping);
                    case PREFER_CAM_OVER_GM_OVER_IM:
                        return SecurityInfoUtils.comparePreference(PACEInfo.MappingType.CAM, PACEInfo.MappingType.IM, firstMapping, secondMapping);
                    case PREFER_CAM_OVER_IM_OVER_GM:
                        return SecurityInfoUtils.comparePreference(PACEInfo.MappingType.CAM, PACEInfo.MappingType.GM, firstMapping, secondMapping);
                    default:
                        SecurityInfoUtils.logger.warning("Unexpected mapping preferred order: " + this.mappingPreference);
                        SecurityInfoUtils.logger.warning("Cannot compare " + first + " with " + second);
                        return 0;
                }
            }
        }
    }

    /**
     * Orders chip authentication public key infos by key agreement alone; entries with the same
     * agreement tie.
     */
    private static class ChipAuthComparator implements Comparator<ChipAuthenticationPublicKeyInfo>, Serializable {
        private PassportConfig.AgreementPreference agreementPreference;

        public ChipAuthComparator(PassportConfig.AgreementPreference agreementPreference) {
            this.agreementPreference = agreementPreference;
        }

        public int compare(ChipAuthenticationPublicKeyInfo first, ChipAuthenticationPublicKeyInfo second) {
            String firstAgreement = ChipAuthenticationInfo.toKeyAgreementAlgorithm(first.getObjectIdentifier());
            String secondAgreement = ChipAuthenticationInfo.toKeyAgreementAlgorithm(second.getObjectIdentifier());
            switch(this.agreementPreference) {
                case PREFER_ECDH_OVER_DH:
                    return SecurityInfoUtils.comparePreference("ECDH", "DH", firstAgreement, secondAgreement);
                case PREFER_DH_OVER_ECDH:
                    return SecurityInfoUtils.comparePreference("DH", "ECDH", firstAgreement, secondAgreement);
                default:
                    SecurityInfoUtils.logger.warning("Cannot compare. Unexpected agreement type preferred order: " + this.agreementPreference);
                    return 0;
            }
        }
    }

    /**
     * Orders chip authentication infos by key agreement first and uses the cipher only to break
     * ties between equal agreements.
     */
    private static class CipherInfoComparator implements Comparator<ChipAuthenticationInfo>, Serializable {
        private PassportConfig.CipherPreference cipherPreference;
        private PassportConfig.AgreementPreference agreementPreference;

        public CipherInfoComparator(PassportConfig.CipherPreference cipherPreference, PassportConfig.AgreementPreference agreementPreference) {
            this.cipherPreference = cipherPreference;
            this.agreementPreference = agreementPreference;
        }

        public int compare(ChipAuthenticationInfo first, ChipAuthenticationInfo second) {
            if (first != null && second == null) {
                return -1;
            } else if (first == null && second != null) {
                return 1;
            } else if (first == null && second == null) {
                return 0;
            } else {
                String firstOid = first.getObjectIdentifier();
                String secondOid = second.getObjectIdentifier();
                String firstAgreement = ChipAuthenticationInfo.toKeyAgreementAlgorithm(firstOid);
                String secondAgreement = ChipAuthenticationInfo.toKeyAgreementAlgorithm(secondOid);
                // Example with AES preferred: two ECDH entries using AES and DESede give -1, so
                // AES comes first; entries with different agreements skip this step entirely.
                if (firstAgreement.equals(secondAgreement)) {
                    String firstCipher = ChipAuthenticationInfo.toCipherAlgorithm(firstOid);
                    String secondCipher = ChipAuthenticationInfo.toCipherAlgorithm(secondOid);
                    switch(this.cipherPreference) {
                        case PREFER_AES_OVER_DESEDE:
                            return SecurityInfoUtils.comparePreference("AES", "DESede", firstCipher, secondCipher);
                        case PREFER_DESEDE_OVER_AES:
                            return SecurityInfoUtils.comparePreference("DESede", "AES", firstCipher, secondCipher);
                        default:
                            // An unknown cipher preference falls through to the agreement switch,
                            // which sees equal agreements and returns 0.
                            SecurityInfoUtils.logger.warning("Unexpected cipher algorithm preferred order: " + this.cipherPreference);
                    }
                }

                switch(this.agreementPreference) {
                    case PREFER_ECDH_OVER_DH:
                        return SecurityInfoUtils.comparePreference("ECDH", "DH", firstAgreement, secondAgreement);
                    case PREFER_DH_OVER_ECDH:
                        return SecurityInfoUtils.comparePreference("DH", "ECDH", firstAgreement, secondAgreement);
                    default:
                        SecurityInfoUtils.logger.warning("Unexpected agreement type preferred order: " + this.agreementPreference);
                        SecurityInfoUtils.logger.warning("Cannot compare " + first + " with " + second);
                        return 0;
                }
            }
        }
    }
}
