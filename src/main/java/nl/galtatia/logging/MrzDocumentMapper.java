package nl.galtatia.logging;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.sf.scuba.data.Gender;

import nl.galtatia.logging.data.StringCharacteristics;

import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.MRZInfo;

import source.AgreementParameters;
import source.ChipFlags;
import source.ChipSecurityData;
import source.ImageDataGroup;
import source.ImageLayerConfig;
import source.PublicKeyRecord;
import source.RecordEntry;
import source.ServerConfig;

import chip.ChipEntry;

import model.BinaryFields;
import model.DateFields;
import model.DocumentFields;
import model.FlagFields;
import model.ListFields;
import model.MrzFields;
import model.PhotoFields;
import model.PublicKeyFields;

/**
 * This class creates data structures containing various
 * data group details.
 */
public class MrzDocumentMapper {

    private final LogConverter projectSupport;
    private final DocumentDataMapper bioMetricsProjector;
    private final MrzTextUtils codePointQueries;

    MrzDocumentMapper(LogConverter projectSupport,
                      DocumentDataMapper bioMetricsProjector,
                      MrzTextUtils codePointQueries) {
        // A missing dependency fails at construction rather than on the first mapping call.
        Objects.requireNonNull(projectSupport, "ProjectSupport should not be null");
        Objects.requireNonNull(bioMetricsProjector, "BioMetricsProjector should not be null");
        Objects.requireNonNull(codePointQueries, "CodePointQueries should not be null");
        this.projectSupport = projectSupport;
        this.bioMetricsProjector = bioMetricsProjector;
        this.codePointQueries = codePointQueries;
    }

    /**
     * Creates a DocumentFields object from the specified parameters
     *
     * @param parameters   data groups of the document
     * @param serverConfig holder of the mrz info, may be null
     * @return a new DocumentFields object
     */
    OptionalRef<DocumentFields> mapDocument(AgreementParameters parameters, ServerConfig serverConfig) {
        return mapFullDocument(parameters, new DocumentFields(), serverConfig);
    }

    /**
     * Fills a DocumentFields object from the specified parameters
     *
     * @param parameters   data groups of the document
     * @param fields       the template with fields to fill
     * @param serverConfig holder of the mrz info, may be null
     * @return the filled DocumentFields object
     */
    OptionalRef<DocumentFields> mapFullDocument(AgreementParameters parameters,
                                                DocumentFields fields,
                                                ServerConfig serverConfig) {
        // Null input gives an empty result rather than a partly filled template.
        if (parameters == null) {
            return OptionalRef.empty();
        }
        if (fields == null) {
            return OptionalRef.empty();
        }
        // All steps write into the same template, and each step calls only the setters named for
        // its own group.
        mapDataGroup10(parameters, fields); //dg10
        mapDataGroup11(parameters, fields); //dg11
        mapDataGroup2(parameters, fields); // dg2
        mapDataGroup3(parameters, fields); // dg3
        mapDataGroup4(parameters, fields); // dg4
        mapDataGroup5(parameters, fields); // dg5
        mapDataGroup6(parameters, fields); // dg6
        mapChipAuthFlag(parameters, fields); // chip auth flag
        mapDataGroup8(parameters, fields); // dg8
        mapDataGroup9(parameters, fields); // dg9
        mapDataGroup1(parameters, fields); // dg1
        final OptionalRef<Calendar> expiryDate
                = projectSupport.parseDateYyyyMMdd(parameters.getDateOfExpiryText());
        // Validity reflects only whether parseDateYyyyMMdd produced a date. The year is set only
        // in that case; otherwise the template's year stays.
        fields.setExpiryDateValid(expiryDate.isPresent());
        if (expiryDate.isPresent()) {
            fields.setExpiryYear(expiryDate.get().get(Calendar.YEAR));
        }
        // Two flags are kept because dg13NotNull separates a null list from an empty one, which
        // dg13Present alone cannot.
        fields.setDg13Present(!projectSupport.isEmptyList(parameters.getDg13Lines()));
        fields.setDg13NotNull(parameters.getDg13Lines() != null);
        // The result is null when addSortedIntegers yields nothing.
        fields.setDg14Lines((List<Integer>)
                projectSupport.addSortedIntegers(parameters.getDg14Lines(),
                new ArrayList<>()).orElseNull());
        // Without a server config the MRZ match flags are left untouched, and the result is still
        // present.
        if (serverConfig == null) {
            return OptionalRef.of(fields);
        }
        return OptionalRef.of(matchMrzFields(parameters, fields, serverConfig));
    }

    /**
     * Compares the data group texts with the values of the mrz info
     * and stores the outcome in the given fields.
     *
     * @param parameters   data groups of the document
     * @param fields       the template with fields to fill
     * @param serverConfig holder of the mrz info
     * @return the given fields
     */
    private DocumentFields matchMrzFields(AgreementParameters parameters,
                                          DocumentFields fields,
                                          ServerConfig serverConfig) {
        MRZInfo mrzInfo = serverConfig.getMrzInfo();
        if (mrzInfo == null) {
            return fields;
        }
        // The MRZ lines and the DG11 text are cleaned with false, and the full MRZ text and DG3
        // with true. This keeps the cleaning the same on both sides of each comparison below.
        OptionalRef<String> firstLine = codePointQueries.cleanMrzText(false, mrzInfo.toString().split("\n")[0]);
        OptionalRef<String> secondLine = codePointQueries.cleanMrzText(false, mrzInfo.toString().split("\n")[1]);
        OptionalRef<String> mrzValue = codePointQueries.cleanMrzText(true, mrzInfo.toString());
        OptionalRef<String> dg3Value = codePointQueries.cleanMrzText(true, parameters.getDg3Text());
        OptionalRef<String> dg11Value = codePointQueries.cleanMrzText(false, parameters.getDg11Text());
        List<String> list = parameters.getDg1Lines();
        OptionalRef<String> dg1Value;
        if (list == null) {
            dg1Value = OptionalRef.empty();
        } else {
            // The DG1 lines are joined without a separator, so an MRZ line split across several
            // list entries can still be found by contains.
            dg1Value = projectSupport.joinObjects("", list.toArray(new Object[list.size()]));
        }
        // Each flag is set only when both sides are present. Otherwise it keeps whatever the
        // template held.
        if (dg11Value.isPresent()) {
            if (firstLine.isPresent()) {
                // Starts-with and contains are recorded separately, because contains alone cannot
                // tell whether the line opens the DG11 text.
                fields.setDg11StartsWithFirstLine(dg11Value.get().startsWith(firstLine.get()));
                fields.setDg11ContainsFirstLine(dg11Value.get().contains(firstLine.get()));
            }
            if (secondLine.isPresent()) {
                fields.setDg11StartsWithSecondLine(dg11Value.get().startsWith(secondLine.get()));
                fields.setDg11ContainsSecondLine(dg11Value.get().contains(secondLine.get()));
            }
        }
        if (dg1Value.isPresent()) {
            if (firstLine.isPresent()) {
                fields.setDg1ContainsFirstLine(dg1Value.get().contains(firstLine.get()));
            }
            if (secondLine.isPresent()) {
                fields.setDg1ContainsSecondLine(dg1Value.get().contains(secondLine.get()));
            }
        }
        if (dg3Value.isPresent() && mrzValue.isPresent()) {
            fields.setDg3MatchesMrz(mrzValue.get().equals(dg3Value.get()));
        }
        return fields;
    }

    /**
     * Checks whether the given string is null, empty or equal to
     * the empty string apart from filler characters.
     *
     * @param str the string to check
     * @return true if the string holds no real value
     */
    private static boolean isEmptyOrFiller(String str) {
        // True for null, for "", and for any value that differs from the empty string only by
        // filler characters, as judged by MRZInfo.equalsModuloFillerChars.
        return str == null
                || str.isEmpty()
                || MRZInfo.equalsModuloFillerChars("", str);
    }

    void mapDataGroup1(AgreementParameters parameters,
                       DocumentFields fields) {
        List<String> list = parameters.getDg1Lines();
        // A null list, an empty list and a failed join all mark DG1 absent. They return early and
        // leave the other DG1 fields as they were.
        if (list == null)
        {
            fields.setDg1Present(Boolean.FALSE);
            return;
        }
        if (list.isEmpty()) {
            fields.setDg1Present(Boolean.FALSE);
            return;
        }
        // The lines are joined without a separator, so the characteristics cover the whole text.
        // The list size is stored separately so the number of lines is not lost.
        Object[] objects = list.toArray(new Object[list.size()]);
        OptionalRef<String> joined = projectSupport.joinObjects("", objects);
        if (!joined.isPresent()) {
            fields.setDg1Present(Boolean.FALSE);
            return;
        }
        StringCharacteristics chars
                = projectSupport.characteristicsOf(joined.get());
        fields.setDg1Present(chars.getPresent());
        fields.setDg1AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg1LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg1Mrz(chars.getAllMRZ());
        fields.setDg1UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg1DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg1MrzFiller(chars.getContainsMRZFiller());
        fields.setDg1Whitespace(chars.getContainsWhitespace());
        fields.setDg1Count(chars.getCount());
        fields.setDg1ListSize(list.size());
        fields.setDg1UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg1UnicodeScripts(chars.getUnicodeScripts());
        fields.setDg1AllAscii(chars.getContainsAllASCII());
        fields.setDg1Diacritics(chars.getContainsDiacritics());
    }

    void mapDataGroup2(AgreementParameters parameters,
                        DocumentFields fields) {
        // Unlike DG1 there is no separate empty-list check; an empty list goes through the join.
        List<String> list = parameters.getDg2Lines();
        if (list == null)
        {
            fields.setDg2Present(Boolean.FALSE);
            return;
        }
        Object[] objects = list.toArray(new Object[list.size()]);
        OptionalRef<String> joined = projectSupport.joinObjects("", objects);
        if (!joined.isPresent()) {
            fields.setDg2Present(Boolean.FALSE);
            return;
        }
        StringCharacteristics chars
                = projectSupport.characteristicsOf(joined.get());
        fields.setDg2Present(chars.getPresent());
        fields.setDg2AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg2LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg2Mrz(chars.getAllMRZ());
        fields.setDg2UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg2DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg2MrzFiller(chars.getContainsMRZFiller());
        fields.setDg2Whitespace(chars.getContainsWhitespace());
        fields.setDg2Count(chars.getCount());
        fields.setDg2ListSize(list.size());
        fields.setDg2UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg2UnicodeScripts(chars.getUnicodeScripts());
    }

    void mapDataGroup3(AgreementParameters parameters,
                       DocumentFields fields) {
        // Text groups are not null-checked here. The raw text goes to characteristicsOf, and its
        // present flag decides dg3Present.
        final StringCharacteristics chars
                = projectSupport.characteristicsOf(parameters.getDg3Text());
        fields.setDg3Present(chars.getPresent());
        fields.setDg3AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg3LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg3Mrz(chars.getAllMRZ());
        fields.setDg3UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg3DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg3MrzFiller(chars.getContainsMRZFiller());
        fields.setDg3Whitespace(chars.getContainsWhitespace());
        fields.setDg3Count(chars.getCount());
        fields.setDg3UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg3UnicodeScripts(chars.getUnicodeScripts());
    }

    void mapDataGroup4(AgreementParameters parameters,
                       DocumentFields fields) {
        final StringCharacteristics chars
                = projectSupport.characteristicsOf(parameters.getDg4Text());
        fields.setDg4Present(chars.getPresent());
        fields.setDg4AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg4LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg4Mrz(chars.getAllMRZ());
        fields.setDg4UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg4DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg4MrzFiller(chars.getContainsMRZFiller());
        fields.setDg4Whitespace(chars.getContainsWhitespace());
        fields.setDg4Count(chars.getCount());
        fields.setDg4UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg4UnicodeScripts(chars.getUnicodeScripts());
    }

    void mapDataGroup5(AgreementParameters parameters,
                       DocumentFields fields) {
        List<String> list = parameters.getDg5Lines();
        if (list == null) {
            fields.setDg5Present(Boolean.FALSE);
            return;
        }
        Object[] objects = list.toArray(new Object[list.size()]);
        OptionalRef<String> joined = projectSupport.joinObjects("", objects);
        if (!joined.isPresent()) {
            fields.setDg5Present(Boolean.FALSE);
            return;
        }
        StringCharacteristics chars
                = projectSupport.characteristicsOf(joined.get());
        fields.setDg5Present(chars.getPresent());
        fields.setDg5AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg5LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg5Mrz(chars.getAllMRZ());
        fields.setDg5UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg5DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg5MrzFiller(chars.getContainsMRZFiller());
        fields.setDg5Whitespace(chars.getContainsWhitespace());
        fields.setDg5Count(chars.getCount());
        fields.setDg5ListSize(list.size());
        fields.setDg5UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg5UnicodeScripts(chars.getUnicodeScripts());
    }

    void mapDataGroup6(AgreementParameters parameters,
                       DocumentFields fields) {
        final StringCharacteristics chars
                = projectSupport.characteristicsOf(parameters.getDg6Text());
        fields.setDg6Present(chars.getPresent());
        fields.setDg6AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg6LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg6Mrz(chars.getAllMRZ());
        fields.setDg6UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg6DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg6MrzFiller(chars.getContainsMRZFiller());
        fields.setDg6Whitespace(chars.getContainsWhitespace());
        fields.setDg6Count(chars.getCount());
        fields.setDg6UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg6UnicodeScripts(chars.getUnicodeScripts());
    }

    void mapChipAuthFlag(AgreementParameters parameters,
                          DocumentFields fields) {
        byte[] bs = parameters.getChipAuthBytes();
        // True only when isEmptyBytes reports content. The bytes themselves are not kept.
        fields.setChipAuthFlag(!projectSupport.isEmptyBytes(bs));
    }

    void mapDataGroup8(AgreementParameters parameters,
                       DocumentFields fields) {
        final StringCharacteristics chars
                = projectSupport.characteristicsOf(parameters.getDg8Text());
        fields.setDg8Present(chars.getPresent());
        fields.setDg8AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg8LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg8Mrz(chars.getAllMRZ());
        fields.setDg8UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg8DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg8MrzFiller(chars.getContainsMRZFiller());
        fields.setDg8Whitespace(chars.getContainsWhitespace());
        fields.setDg8Count(chars.getCount());
        fields.setDg8UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg8UnicodeScripts(chars.getUnicodeScripts());
    }

    void mapDataGroup9(AgreementParameters parameters,
                       DocumentFields fields) {
        final StringCharacteristics chars
                = projectSupport.characteristicsOf(parameters.getDg9Text());
        fields.setDg9Present(chars.getPresent());
        fields.setDg9AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg9LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg9Mrz(chars.getAllMRZ());
        fields.setDg9UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg9DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg9MrzFiller(chars.getContainsMRZFiller());
        fields.setDg9Whitespace(chars.getContainsWhitespace());
        fields.setDg9Count(chars.getCount());
        fields.setDg9UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg9UnicodeScripts(chars.getUnicodeScripts());
    }

    void mapDataGroup10(AgreementParameters parameters,
                       DocumentFields fields) {
        final StringCharacteristics chars
                = projectSupport.characteristicsOf(parameters.getDg10Text());
        fields.setDg10Present(chars.getPresent());
        fields.setDg10AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg10LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg10Mrz(chars.getAllMRZ());
        fields.setDg10UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg10DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg10MrzFiller(chars.getContainsMRZFiller());
        fields.setDg10Whitespace(chars.getContainsWhitespace());
        fields.setDg10Count(chars.getCount());
        fields.setDg10UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg10UnicodeScripts(chars.getUnicodeScripts());
    }

    void mapDataGroup11(AgreementParameters parameters,
                       DocumentFields fields) {
        final StringCharacteristics chars
                = projectSupport.characteristicsOf(parameters.getDg11Text());
        fields.setDg11Present(chars.getPresent());
        fields.setDg11AlphaNumeric(chars.getAllAlphaNummeric());
        fields.setDg11LetterCaseUpper(chars.getAllLetterCharactersAreUpperCase());
        fields.setDg11Mrz(chars.getAllMRZ());
        fields.setDg11UpperLowerCaseAz(chars.getAllUpperLowerCaseAZ());
        fields.setDg11DefinedCodePoints(chars.getAllDefinedCodePoints());
        fields.setDg11AllAscii(chars.getContainsAllASCII());
        fields.setDg11Diacritics(chars.getContainsDiacritics());
        fields.setDg11MrzFiller(chars.getContainsMRZFiller());
        fields.setDg11Whitespace(chars.getContainsWhitespace());
        fields.setDg11Count(chars.getCount());
        fields.setDg11UnicodeBlocks(chars.getUnicodeBlocks());
        fields.setDg11UnicodeScripts(chars.getUnicodeScripts());
    }

    /**
     * Fills common details from the mrz info
     * into the mrz fields template.
     * In case of failure returns an empty Optional
     *
     * @param serverConfig   holder of the mrz info
     * @param fields         the template of mrz fields
     * @param fragmentSource source of fragment used
     * @param fragment       the mrz text to compare with
     * @return a OptionalRef over the mrz fields
     */
    OptionalRef<MrzFields> mapMrzInfo(ServerConfig serverConfig,
                                      MrzFields fields,
                                      VizImageType fragmentSource,
                                      String fragment) {
        if (serverConfig == null) {
            return OptionalRef.empty();
        }
        if (fields == null) {
            return OptionalRef.empty();
        }
        // A null config or template gives an empty result. A config without MRZ info still gives a
        // present result, with the template unchanged.
        MRZInfo mrzInfo = serverConfig.getMrzInfo();
        if (mrzInfo == null) {
            return OptionalRef.of(fields);
        }
        String result = mrzInfo.toString();
        if (result != null) {
            applyMatchResult(fields, fragmentSource, fragment, result);
        }
        fields.setDateOfExpiry(mrzInfo.getDateOfExpiry());
        fields.setDocumentNumber(mrzInfo.getDocumentNumber());
        Gender gender = mrzInfo.getGender();
        // The three gender flags are set independently. sexKnown depends on membership in
        // LogConverter.genders. The other two flags each test one constant, so a null gender
        // leaves both of them false.
        fields.setSexKnown(LogConverter.genders.contains(gender));
        fields.setSexUnknown(Gender.UNKNOWN.equals(gender));
        fields.setSexUnspecified(Gender.UNSPECIFIED.equals(gender));
        fields.setCheckMatch(projectSupport.checkMatch(mrzInfo).getValue());
        fields.setNationality(mrzInfo.getNationality());
        fields.setOptionalData1Present(!isEmptyOrFiller(mrzInfo.getOptionalData1()));
        fields.setOptionalData2Present(!isEmptyOrFiller(mrzInfo.getOptionalData2()));
        fields.setOptionalData3Present(!isEmptyOrFiller(mrzInfo.getOptionalData2()));
        applyFirstLineFields(fields, mrzInfo);
        applySecondLineFields(fields, mrzInfo);
        // The birth date gets the same cleaning as the line texts. orElseNull lets isEmptyOrFiller
        // treat a failed cleaning like a missing value.
        String birthDate = (String) codePointQueries.cleanMrzText(false,
                mrzInfo.getDateOfBirth()).orElseNull();
        fields.setBirthDatePresent(!isEmptyOrFiller(birthDate));
        // The length guard protects substring. For example "850312" gives prefix "85", while a
        // one-character value counts as present but sets no prefix.
        if (!isEmptyOrFiller(birthDate)
                && birthDate.length() >= 2) {
            fields.setBirthYearPrefix(birthDate.substring(0, 2));
        }
        return OptionalRef.of(fields);
    }

    /**
     * Fills common details from the image data group
     * into the list fields template.
     * In case of failure returns an empty Optional.
     *
     * @param imageDataGroup the image data group
     * @param fields         the template of list fields
     * @return a OptionalRef over the list fields
     */
    OptionalRef<ListFields> mapLabelsInto(ImageDataGroup imageDataGroup,
                                      ListFields fields) {
        if (imageDataGroup == null) {
            return OptionalRef.empty();
        }
        if (fields == null) {
            return OptionalRef.empty();
        }
        // The list becomes null when mapRecords yields nothing, which overwrites any list already
        // in the template.
        fields.setBioMetricsList((List<PhotoFields>)
                bioMetricsProjector.mapRecords(imageDataGroup.getCertificates()).orElseNull());
        return OptionalRef.of(fields);
    }

    /**
     * Creates a ListFields object from the specified image data group
     *
     * @param imageDataGroup the image data group
     * @return a new ListFields object
     */
    OptionalRef<ListFields> mapLabels(ImageDataGroup imageDataGroup) {
        return mapLabelsInto(imageDataGroup, new ListFields());
    }

    /**
     * Fills common details from the chip flags
     * into the flag fields template.
     * In case of failure returns an empty Optional
     *
     * @param chipFlags  the chip flags of the document
     * @param flagFields the template of flag fields
     * @return a OptionalRef over the flag fields
     */
    OptionalRef<FlagFields> mapFlagsInto(ChipFlags chipFlags,
                                      FlagFields flagFields) {
        if (chipFlags == null) {
            return OptionalRef.empty();
        }
        if (flagFields == null) {
            return OptionalRef.empty();
        }
        // A null list and an empty list both give hasFlags false.
        final List<ChipEntry> flags = chipFlags.getFlags();
        if (flags == null) {
            flagFields.setHasFlags(Boolean.FALSE);
        } else {
            flagFields.setHasFlags(!flags.isEmpty());
        }
        return OptionalRef.of(flagFields);
    }

    /**
     * Creates a FlagFields object from the specified ChipFlags
     *
     * @param chipFlags the chip flags of the document
     * @return a new FlagFields object
     */
    OptionalRef<FlagFields> mapFlags(ChipFlags chipFlags) {
        return mapFlagsInto(chipFlags, new FlagFields());
    }

    /**
     * Transfers the security info details into the fields container.
     * In case of failure returns an empty Optional.
     *
     * @param bytes        the bytes
     * @param securityData the security infos
     * @param binaryFields the container to fill
     * @return the filled container
     */
    OptionalRef<BinaryFields> mapPaceSetupInto(byte[] bytes,
                                           ChipSecurityData securityData,
                                           BinaryFields binaryFields) {
        if (securityData == null) {
            return OptionalRef.empty();
        }
        if (binaryFields == null) {
            return OptionalRef.empty();
        }
        binaryFields.setBytes(bytes);
        binaryFields.setPaceOids(extractPaceStrings(securityData.getSecurityInfos()));
        return OptionalRef.of(binaryFields);
    }

    /**
     * Creates a BinaryFields object from the security infos.
     *
     * @param bytes        the bytes
     * @param securityData the security infos
     * @return a BinaryFields POJO
     */
    OptionalRef<BinaryFields> mapPaceSetup(byte[] bytes,
                                       ChipSecurityData securityData) {
        return mapPaceSetupInto(bytes, securityData, new BinaryFields());
    }

    /**
     * Fill the public key details into the container.
     * In case of failure returns an empty Optional.
     *
     * @param bytes           the public key bytes
     * @param publicKeyRecord the public key record
     * @param keyFields       the container to fill
     * @return the filled container
     */
    OptionalRef<PublicKeyFields> mapPublicKeyInto(byte[] bytes,
                                              PublicKeyRecord publicKeyRecord,
                                              PublicKeyFields keyFields) {
        if (publicKeyRecord == null) {
            return OptionalRef.empty();
        }
        if (keyFields == null) {
            return OptionalRef.empty();
        }
        keyFields.setBytes(bytes);
        PublicKey publicKey = publicKeyRecord.getPublicKey();
        // The algorithm is "" rather than null when the record holds no key. The bytes are stored
        // whether or not a key is present.
        keyFields.setAlgorithm(publicKey != null ? publicKey.getAlgorithm() : "");
        return OptionalRef.of(keyFields);
    }

    /**
     * Creates a PublicKeyFields object from the public key record.
     *
     * @param bytes           the public key bytes
     * @param publicKeyRecord the public key record
     * @return a PublicKeyFields POJO
     */
    OptionalRef<PublicKeyFields> mapPublicKey(byte[] bytes,
                                          PublicKeyRecord publicKeyRecord) {
        return mapPublicKeyInto(bytes, publicKeyRecord, new PublicKeyFields());
    }

    /**
     * Returns the identifiers of the PACE infos in the given collection,
     * or an empty array if there are none.
     *
     * @param stream the security infos
     *
     * @return the identifiers of the PACE infos
     */
    private final String[] extractPaceStrings(Collection<SecurityInfo> stream) {
        // Always returns a non-null array. It is empty for a null collection, an empty collection,
        // or one without PACE entries.
        if (stream == null) {
            return new String[]{};
        }
        if (stream.isEmpty()) {
            return new String[]{};
        }
        List<String> strings = new ArrayList();
        for (SecurityInfo info : stream) {
            // Only PACEInfo entries contribute. Their identifiers keep iteration order, and
            // duplicates are kept.
            if (info instanceof PACEInfo) {
                final String id = info.getObjectIdentifier();
                strings.add(id);
            }
        }
        if (strings.isEmpty()) {
            return new String[] {};
        }
        return (String[]) strings.toArray(new String[strings.size()]);
    }

    /**
     * Apply the mrz match result to the mrz fields.
     *
     * @param fields         the template of mrz fields
     * @param fragmentSource source of fragment used
     * @param boy            the mrz text to compare with
     * @param result         the text of the mrz info
     */
    void applyMatchResult(MrzFields fields,
                          VizImageType fragmentSource,
                          String boy,
                          String result) {
        // When either text is missing nothing is written, not even the match length.
        if (boy == null) {
            return;
        }
        if (result == null) {
            return;
        }
        result = normalizeMrz(result);
        boy = normalizeMrz(boy);
        // The length is recorded before comparing, so it is stored even when the lengths differ
        // and the pattern comes back null.
        fields.setMatchLength(result.length());
        // The fragment goes in as the left operand and the MRZ text as the right. The comparison
        // is symmetric, so swapping them gives the same pattern.
        String resultFragment = matchCodePoints(boy, result);
        // With no source the generic match field is used. Any enum value other than the three
        // named ones reaches default and stores nothing.
        if (fragmentSource == null) {
            fields.setMatch(resultFragment);
            return;
        }
        switch (fragmentSource) {
            case FRONT:
                fields.setFrontMatch(resultFragment);
                return;
            case BACK:
                fields.setBackMatch(resultFragment);
                return;
            case CUSTOM:
                fields.setCustomMatch(resultFragment);
                return;
            default:
                break;
        }
    }

    /**
     * Precondition: text must not be null, because replace would throw. Only line feeds are
     * removed, so a two-line MRZ becomes one string; trim strips whitespace at the ends only. For
     * example "P<UTO\nL898<" becomes "P<UTOL898<".
     */
    String normalizeMrz(String text) {
        text = text.replace("\n", "");
        return text.trim();
    }

    /**
     * Returns a string of 0's and 1's that indicate if the code point at that
     * position matches or not.
     *
     * @param mrz the first string
     * @param boy the second string
     * @return null, or a string of binary flags indicating a match on the code point
     */
    final String matchCodePoints(String mrz, String boy) {
        // Lengths are compared in UTF-16 units. Unequal or empty inputs return null rather than a
        // partial pattern, so the caller stores null as the match. For example "AB<" against "AX<"
        // gives "101".
        if (mrz.length() != boy.length()) {
            return null;
        }
        if (mrz.isEmpty()) {
            return null;
        }
        OptionalRef<int[]> optionalLeft = codePointQueries.toCodePoints(mrz);
        OptionalRef<int[]> optionalRight = codePointQueries.toCodePoints(boy);
        int[] left = optionalLeft.get();
        int[] right = optionalRight.get();
        StringBuilder result = new StringBuilder(left.length);
        for (int index = 0; index < right.length; index++) {
            if (left[index] == right[index]) {
                result.append(1);
            } else {
                result.append(0);
            }
        }
        return result.toString();
    }

    /**
     * Creates a PhotoFields object from the given record entry.
     *
     * @param entry the record entry
     * @return a new PhotoFields object
     */
    OptionalRef<PhotoFields> mapRecord(RecordEntry entry) {
        return mapRecordInto(entry, new PhotoFields());
    }

    OptionalRef<PhotoFields> mapRecordInto(RecordEntry entry,
                                                PhotoFields into) {
        if (entry == null) {
            return OptionalRef.empty();
        }
        if (into == null) {
            return OptionalRef.empty();
        }
        into.setTag(entry.getTag());
        into.setLength(entry.getLength());
        // The value is null when joinIntsWithComma yields nothing.
        into.setValue((String) projectSupport.joinIntsWithComma(entry.getValue()).orElseNull());
        return OptionalRef.of(into);
    }

    /**
     * Creates a DateFields object from the given layer config.
     *
     * @param layerConfig the basic details
     * @return a DateFields object
     */
    OptionalRef<DateFields> mapBasicDetails(ImageLayerConfig layerConfig) {
        return mapBasicInfo(layerConfig, new DateFields());
    }

    OptionalRef<DateFields> mapBasicInfo(ImageLayerConfig layerConfig,
                                             DateFields dateFields) {
        if (layerConfig == null) {
            return OptionalRef.empty();
        }
        if (dateFields == null) {
            return OptionalRef.empty();
        }
        String expiryDate = layerConfig.getExpiryDate();
        final OptionalRef<Calendar> parsedExpiry
                = projectSupport.parseDateYyyyMMdd(expiryDate);
        dateFields.setExpiryDateValid(parsedExpiry.isPresent());
        dateFields.setNationalityPresent(!projectSupport.isNullOrEmpty(
                layerConfig.getNationality()));
        dateFields.setBytesAPresent(!projectSupport.isEmptyBytes(layerConfig.getBytesA()));
        dateFields.setBytesBPresent(!projectSupport.isEmptyBytes(layerConfig.getBytesB()));
        dateFields.setDocumentNumberPresent(!projectSupport.isNullOrEmpty(
                layerConfig.getDocumentNumber()));
        dateFields.setOptionalListPresent(!projectSupport.isEmptyList(
                layerConfig.getOptionalList()));
        List<Integer> optionals = (List<Integer>) projectSupport.addSortedIntegers(
                layerConfig.getOptionalDataList(), new ArrayList<>()).orElseNull();
        dateFields.setOptionalList(optionals);
        if (parsedExpiry.isPresent()) {
            dateFields.setExpiryYear(parsedExpiry.get().get(Calendar.YEAR));
        }
        String birthDate = layerConfig.getBirthDate();
        // The birth date is formatted only when isPlausibleBirthDate accepts it; otherwise the
        // formatted field keeps the template's value. Even a plausible date can format to "" if
        // parseDateTime fails.
        if (projectSupport.isPlausibleBirthDate(birthDate)) {
            dateFields.setBirthDateFormatted(formatDate(layerConfig.getBirthDate()));
        }
        // The name is copied only when non-empty, so a blank name does not overwrite the
        // template's value.
        if (!projectSupport.isNullOrEmpty(
                layerConfig.getName())) {
            dateFields.setName(layerConfig.getName());
        }
        dateFields.setOptional2Present(!projectSupport.isNullOrEmpty(
                layerConfig.getOptionalData2()));
        return OptionalRef.of(dateFields);
    }

    /**
     * Tries to convert and format a string into a date format.
     *
     * @param s the input string
     * @return the formatted date
     */
    String formatDate(String s) {
        final OptionalRef<Calendar> parsed
                = projectSupport.parseDateTime(s);
        // Returns "" rather than null on parse failure, so callers always get a string.
        if (!parsed.isPresent()) {
            return "";
        }
        Calendar cal = parsed.get();
        return projectSupport.createTimestampFormat().format(cal.getTime());
    }

    void applyFirstLineFields(MrzFields fields,
                              MRZInfo mrzInfo) {
        String firstLine = mrzInfo.toString().split("\n")[0];
        OptionalRef<String> optionalLine
                = codePointQueries.trimFiller(firstLine);
        // On failure, length, scripts and blocks are explicitly nulled, so a reused template does
        // not carry values from an earlier MRZ.
        if (!optionalLine.isPresent())
        {
            fields.setFirstLineValid(Boolean.FALSE);
            fields.setFirstLineLength(null);
            fields.setFirstLineScripts(null);
            fields.setFirstLineBlocks(null);
            return;
        }
        fields.setFirstLineValid(Boolean.TRUE);
        // The length counts UTF-16 chars after filler is trimmed, not code points.
        fields.setFirstLineLength(optionalLine.get().length());
        OptionalRef<int[]> optionalCodepoints
                = codePointQueries.toCodePoints(optionalLine.get());
        int[] codepoints = optionalCodepoints.get();
        OptionalRef<String[]> optionalScriptNames
                = codePointQueries.unicodeScriptNames(codepoints);
        // Script and block names are joined with commas. The field becomes null when no names are
        // produced.
        OptionalRef<String> scriptString
                = projectSupport.joinStrings(",",
                optionalScriptNames.orElseNull());
        fields.setFirstLineScripts(scriptString.orElseNull());
        OptionalRef<String[]> optionalBlockNames
                = codePointQueries.unicodeBlockNames(codepoints);
        OptionalRef<String> blockString
                = projectSupport.joinStrings(",", optionalBlockNames.orElseNull());
        fields.setFirstLineBlocks(blockString.orElseNull());
    }

    void applySecondLineFields(MrzFields fields,
                               MRZInfo mrzInfo) {
        String secondLine = mrzInfo.toString().split("\n")[1];
        OptionalRef<String> optionalLine
                = codePointQueries.trimFiller(secondLine);
        // Same clearing as for the first line, so a reused template keeps no stale second-line
        // values.
        if (!optionalLine.isPresent())
        {
            fields.setSecondLineValid(Boolean.FALSE);
            fields.setSecondLineLength(null);
            fields.setSecondLineBlocks(null);
            fields.setSecondLineScripts(null);
            return;
        }
        fields.setSecondLineValid(Boolean.TRUE);
        fields.setSecondLineLength(optionalLine.get().length());
        OptionalRef<int[]> optionalCodepoints
                = codePointQueries.toCodePoints(optionalLine.get());
        int[] codepoints = optionalCodepoints.get();
        OptionalRef<String[]> optionalScriptNames
                = codePointQueries.unicodeScriptNames(codepoints);
        OptionalRef<String> scriptString
                = projectSupport.joinStrings(",", optionalScriptNames.orElseNull());
        fields.setSecondLineScripts(scriptString.orElseNull());
        OptionalRef<String[]> optionalBlockNames
                = codePointQueries.unicodeBlockNames(codepoints);
        OptionalRef<String> blockString
                = projectSupport.joinStrings(",", optionalBlockNames.orElseNull());
        fields.setSecondLineBlocks(blockString.orElseNull());
    }

    private static class InstanceHolder
    {
        /**
         * Holder idiom: INSTANCE is built on the first getInstance call. JVM class initialisation
         * runs that exactly once, even across threads, and the three dependency singletons are
         * fetched at that moment.
         */
        static final MrzDocumentMapper INSTANCE
            = new MrzDocumentMapper(LogConverter.getInstance(),
                                    DocumentDataMapper.getInstance(),
                                    MrzTextUtils.getInstance());
    }

    /**
     * This is a singleton class, thus a getInstance method.
     *
     * @return the singleton
     */
    public static MrzDocumentMapper getInstance()
    {
        return InstanceHolder.INSTANCE;
    }
}
