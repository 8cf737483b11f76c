/*
 * Static helpers for reading and parsing files of the two document types ICAO_MRTD and EU_EDL. The
 * read methods fetch the raw bytes from an AbstractMRTDCardService and wrap them with their parsed
 * form in an EncodedValue. A parse failure is only logged and leaves the parsed value null, while
 * card read errors usually propagate. Other helpers map data group numbers to file identifiers and
 * tags, and filter number lists against fixed tables for each type. Several methods stop early
 * when the shared ReadingState reports a fatal state. Switches on the document type throw
 * IllegalArgumentException for unhandled types, except isRestrictedTag, which returns false.
 */
package app.passport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.edl.EdlSession;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG3File;
import org.jmrtd.lds.icao.DG4File;
import org.jmrtd.lds.icao.DG7File;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CVCAFile;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import licence.EdlComFile;
import licence.EdlDG11File;
import licence.EdlDG12File;
import licence.EdlDG1File;
import licence.EdlDG5File;
import licence.EdlDataGroupLookup;
import nl.galtatia.mrtd.model.DocumentType;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.PassportService;
import org.jmrtd.AbstractMRTDCardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;

/**
 * Utility class for passport files.
 */
public final class DocumentFiles {
    /**
     * Unlike AsyncVerifier, this logs under a child logger name and also writes INFO messages.
     */
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");
    /**
     * Read-group tables feed filterReadableGroups and all-group tables feed filterAllGroups. Each
     * is an unmodifiable list, so those methods copy a table before narrowing it with retainAll.
     */
    private static final Collection<Integer> ICAO_READ_GROUPS;
    private static final Collection<Integer> ICAO_ALL_GROUPS;
    private static final Collection<Integer> EU_READ_GROUPS;
    private static final Collection<Integer> EU_ALL_GROUPS;
    /**
     * Looked up only by isRestrictedTag.
     */
    private static final Collection<Integer> ICAO_RESTRICTED_GROUPS;
    private static final Collection<Integer> EU_RESTRICTED_GROUPS;

    static {
        final List<Integer> icaoReadGroups = new ArrayList<>();
        icaoReadGroups.add(3);
        icaoReadGroups.add(4);
        ICAO_READ_GROUPS = Collections.unmodifiableList(icaoReadGroups);
        // Data groups 3 and 4 are not part of this list
        final List<Integer> icaoAllGroups = new ArrayList<>();
        icaoAllGroups.add(1);
        icaoAllGroups.add(2);
        icaoAllGroups.add(5);
        icaoAllGroups.add(6);
        icaoAllGroups.add(7);
        icaoAllGroups.add(8);
        icaoAllGroups.add(9);
        icaoAllGroups.add(10);
        icaoAllGroups.add(11);
        icaoAllGroups.add(12);
        icaoAllGroups.add(13);
        icaoAllGroups.add(14);
        icaoAllGroups.add(15);
        icaoAllGroups.add(16);
        ICAO_ALL_GROUPS = Collections.unmodifiableList(icaoAllGroups);
        // Empty, so filterReadableGroups returns an empty list for EU_EDL whatever filter it is
        // given.
        EU_READ_GROUPS = Collections.unmodifiableList(Collections.<Integer>emptyList());
        // Numbers 1 through 16 inclusive.
        EU_ALL_GROUPS = Collections.unmodifiableList(Arrays.asList(
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                10,
                11,
                12,
                13,
                14,
                15,
                16));
        ICAO_RESTRICTED_GROUPS = Collections.unmodifiableList(Arrays.asList(2, 3, 4));
        EU_RESTRICTED_GROUPS = Collections.unmodifiableList(Arrays.asList(6));
    }

    /**
     * The file is read in one go into an array sized by the length the card reports, and readFully
     * fills exactly that many bytes, throwing EOFException if the stream ends early. A reported
     * length of 0 gives an empty array. The finally blocks close the streams whether reading
     * succeeds or fails.
     */
    public static byte[] readFileBytes(final AbstractMRTDCardService service, final short fid) throws IOException, CardServiceException {
        CardFileInputStream cardFileInputStream = null;

        try {
            cardFileInputStream = service.getInputStream(fid, PassportService.DEFAULT_MAX_BLOCKSIZE);
            final byte[] fileBytes = new byte[cardFileInputStream.getLength()];
            final DataInputStream dataInputStream = new DataInputStream(cardFileInputStream);

            try {
                dataInputStream.readFully(fileBytes);
            } finally {
                dataInputStream.close();
            }

            return fileBytes;
        } finally {
            if (cardFileInputStream != null) {
                cardFileInputStream.close();
            }
        }
    }

    /**
     * Read errors go to the caller, but a parse failure is only logged. The result then carries
     * the raw bytes with a null parsed value, so the bytes are kept. The parsed object is a
     * COMFile for ICAO_MRTD and an EdlComFile for EU_EDL; other types throw
     * IllegalArgumentException.
     */
    public static EncodedValue<Object> readComFile(final DocumentType documentType, final AbstractMRTDCardService service) throws IOException, CardServiceException {
        switch (documentType) {
            case ICAO_MRTD:
                final byte[] bytes = readFileBytes(service, PassportService.EF_COM);
                Object result = null;

                try {
                    result = new COMFile(new ByteArrayInputStream(bytes));
                } catch (final Exception e) {
                    LOGGER.log(Level.WARNING, "Could not parse COM file", e);
                }

                return new EncodedValue<>(bytes, result);
            case EU_EDL:
                final byte[] comBytes = readFileBytes(service, (short) 30);
                Object comFile = null;

                try {
                    comFile = new EdlComFile(new ByteArrayInputStream(comBytes));
                } catch (final Exception e) {
                    LOGGER.log(Level.WARNING, "Could not parse COM file", e);
                }

                return new EncodedValue<Object>(comBytes, comFile);
        }

        throw new IllegalArgumentException("Unsupported document type " + documentType);
    }

    /**
     * Tries to read the CVCA file.
     *
     * @param service              passport service to read from
     * @param securityInfos        a collection of {@code SecurityInfo} objects
     * @return the CVCA file contents, if it could be obtained. {@code null} is returned if it could not be read
     */
    public static EncodedValue<CVCAFile> readCvcaFile(final AbstractMRTDCardService service, final Collection<SecurityInfo> securityInfos) {
        // Any failure, including locating the file id from the security infos, returns null. A
        // parse failure instead returns a value with the bytes and a null CVCAFile, so callers can
        // tell a failed read from a failed parse.
        try {
            final short cvcaFileId = SecurityInfoUtils.findCvcaFileId(securityInfos);
            final byte[] bytes = readFileBytes(service, cvcaFileId);
            CVCAFile cvcaFile = null;

            try {
                cvcaFile = new CVCAFile(new ByteArrayInputStream(bytes));
            } catch (final Exception e) {
                LOGGER.log(Level.WARNING, "Could not parse CVCA file", e);
            }

            return new EncodedValue<>(bytes, cvcaFile);
        } catch (final Exception e) {
            LOGGER.log(Level.WARNING, "Could not read EF.CVCA", e);
            return null;
        }
    }

    /**
     * When the reading state is already fatal, returns null without touching the card; otherwise
     * read errors propagate and parse errors leave a null parsed value.
     */
    public static EncodedValue<CardAccessFile> readCardAccessFile(final AbstractMRTDCardService service, final ReadingState readingState) throws IOException, CardServiceException {
        if (readingState.isFatal()) {
            LOGGER.info("Not reading EF.CardAccess, interrupted.");
            return null;
        }

        final byte[] bytes = readFileBytes(service, PassportService.EF_CARD_ACCESS);
        CardAccessFile cardAccessFile = null;

        try {
            cardAccessFile = new CardAccessFile(new ByteArrayInputStream(bytes));
        } catch (final Exception e) {
            LOGGER.log(Level.WARNING, "Could not parse CardAccess file", e);
        }

        return new EncodedValue<>(bytes, cardAccessFile);
    }

    /**
     * Logs the inspection first, then behaves like readCardAccessFile: null when fatal, read
     * errors thrown, parse errors logged.
     */
    public static EncodedValue<CardSecurityFile> readCardSecurityFile(final AbstractMRTDCardService service, final ReadingState readingState) throws IOException, CardServiceException {
        LOGGER.info("Inspecting card security file");

        if (readingState.isFatal()) {
            LOGGER.info("Not reading EF.CardSecurity, interrupted.");
            return null;
        }

        final byte[] bytes = readFileBytes(service, PassportService.EF_CARD_SECURITY);
        CardSecurityFile cardSecurityFile = null;

        try {
            cardSecurityFile = new CardSecurityFile(new ByteArrayInputStream(bytes));
        } catch (final Exception e) {
            LOGGER.log(Level.WARNING, "Could not parse CardSecurity file", e);
        }

        return new EncodedValue<>(bytes, cardSecurityFile);
    }

    /**
     * A null SOD gives an empty, modifiable list. Otherwise the numbers that have hashes are
     * returned ascending, e.g. hashes for 14, 1 and 2 give [1, 2, 14].
     */
    public static List<Integer> sodDataGroupNumbers(final SODFile sodFile) {
        final List<Integer> dataGroupNumbers = new ArrayList<>();

        if (sodFile == null) {
            return dataGroupNumbers;
        }

        dataGroupNumbers.addAll(sodFile.getDataGroupHashes().keySet());
        Collections.sort(dataGroupNumbers);
        return dataGroupNumbers;
    }

    /**
     * A null COM gives an immutable empty list. For ICAO_MRTD the tag list is turned into numbers
     * and sorted; for EU_EDL the list from EdlComFile is returned as given, without sorting or
     * copying here. comFile must match the type's class or the cast throws ClassCastException.
     */
    public static List<Integer> dataGroupNumbers(final DocumentType documentType, final Object comFile) {
        if (comFile == null) {
            return Collections.emptyList();
        }

        switch (documentType) {
            case ICAO_MRTD:
                final List<Integer> dataGroupNumbers = new ArrayList<>();
                dataGroupNumbers.addAll(DocumentFiles.tagsToDataGroups(((COMFile) comFile).getTagList()));
                Collections.sort(dataGroupNumbers);
                return dataGroupNumbers;
            case EU_EDL:
                return ((EdlComFile) comFile).getDataGroupNumbers();
        }

        throw new IllegalArgumentException("Unsupported document type " + documentType);
    }

    /**
     * A null stream counts as length 0, which is what readFileUnlessStopped yields after a fatal
     * state. The TreeMap orders the result by data group number.
     */
    public static Map<Integer, Integer> fileLengths(final Map<Integer, CardFileInputStream> edlFilesToRead) {
        final Map<Integer, Integer> rawLengthMap = new TreeMap<>();

        for (final Map.Entry<Integer, CardFileInputStream> dgEntry : edlFilesToRead.entrySet()) {
            final int number = dgEntry.getKey();
            final CardFileInputStream inputStream = dgEntry.getValue();
            rawLengthMap.put(number, (inputStream == null) ? 0 : inputStream.getLength());
        }

        return rawLengthMap;
    }

    /**
     * Returns null instead of opening the file when reading has turned fatal; callers must expect
     * null streams.
     */
    public static CardFileInputStream readFileUnlessStopped(final AbstractMRTDCardService service, final short fid, final int sfi, final ReadingState readingState) throws CardServiceException {
        if (readingState.isFatal()) {
            return null;
        }

        return service.getInputStream(fid, sfi);
    }

    /**
     * Null lengths count as 0, e.g. {1: 100, 2: null, 11: 250} gives 350. The sum uses int
     * arithmetic.
     */
    public static int totalLength(final Map<Integer, Integer> rawLengthMap) {
        int totalLength = 0;

        for (final Map.Entry<Integer, Integer> dgEntry : rawLengthMap.entrySet()) {
            final Integer lengthValue = dgEntry.getValue();
            totalLength += (lengthValue == null) ? 0 : lengthValue;
        }

        return totalLength;
    }

    /**
     * A null supportedTags returns the same list instance, not a copy. Otherwise each number is
     * kept, in its original order, when its file identifier from dataGroupTag is in supportedTags;
     * the short is boxed to Short, so the comparison works against the List<Short>.
     */
    public static List<Integer> filterSupportedTags(final DocumentType documentType, final List<Integer> numbers, final List<Short> supportedTags) {
        if (supportedTags == null) {
            return numbers;
        }

        final List<Integer> supportedGroups = new ArrayList<>(numbers.size());

        for (final Integer number : numbers) {
            if (supportedTags.contains(dataGroupTag(documentType, number))) {
                supportedGroups.add(number);
            }
        }

        return supportedGroups;
    }

    /**
     * Narrows the fixed read table, keeping its order, to the numbers in comIcaoTagList; a null
     * list returns the whole table. Example: ICAO_MRTD with [1, 2, 3, 14] gives [3]. EU_EDL always
     * gives an empty list because its table is empty.
     */
    public static List<Integer> filterReadableGroups(final DocumentType documentType, final List<Integer> comIcaoTagList) {
        switch (documentType) {
            case ICAO_MRTD:
                final List<Integer> icaoImportantGroups = new ArrayList<>(ICAO_READ_GROUPS);

                if (comIcaoTagList != null) {
                    icaoImportantGroups.retainAll(comIcaoTagList);
                }

                return icaoImportantGroups;
            case EU_EDL:
                final List<Integer> euImportantGroups = new ArrayList<>(EU_READ_GROUPS);

                if (comIcaoTagList != null) {
                    euImportantGroups.retainAll(comIcaoTagList);
                }

                return euImportantGroups;
        }

        throw new IllegalArgumentException("Unsupported document type " + documentType);
    }

    /**
     * For EU_EDL a different file is read, but it is parsed with the same SODFile class. Read
     * errors propagate; parse errors leave a null parsed value with the raw bytes.
     */
    public static EncodedValue<SODFile> readSodFile(final DocumentType documentType, final AbstractMRTDCardService service) throws IOException, CardServiceException {
        switch (documentType) {
            case ICAO_MRTD:
                final byte[] sodBytes = readFileBytes(service, PassportService.EF_SOD);
                SODFile sodFile = null;

                try {
                    sodFile = new SODFile(new ByteArrayInputStream(sodBytes));
                } catch (final Exception e) {
                    LOGGER.log(Level.WARNING, "Could not parse SOd file", e);
                }

                return new EncodedValue<>(sodBytes, sodFile);
            case EU_EDL:
                final byte[] eventBytes = readFileBytes(service, (short) 29);
                SODFile edlEventsFile = null;

                try {
                    edlEventsFile = new SODFile(new ByteArrayInputStream(eventBytes));
                } catch (final Exception e) {
                    LOGGER.log(Level.WARNING, "Could not parse SOd file", e);
                }

                return new EncodedValue<>(eventBytes, edlEventsFile);
        }

        throw new IllegalArgumentException("Unsupported document type " + documentType);
    }

    /**
     * Null arguments and unsupported types throw IllegalArgumentException. An CardServiceException while
     * building the service is logged and rethrown as IllegalArgumentException too, so callers see
     * one exception type.
     */
    public static AbstractMRTDCardService createService(final CardService cardService, final PassportConfig config) {
        if (cardService == null) {
            throw new IllegalArgumentException("Cannot read from null");
        }

        if (config == null) {
            throw new IllegalArgumentException("Cannot use null configuration");
        }

        final DocumentType documentType = config.getDocumentType();

        try {
            // A null documentType makes the switch throw NullPointerException, which the catch
            // below does not handle.
            switch (documentType) {
                case ICAO_MRTD:
                    // Both service types get the same configuration values in the same order.
                    return new PassportService(cardService, config.getReadLength(), config.getMaxBlockSize(), config.isSkipSodCheck(), config.isStrictMode());
                case EU_EDL:
                    return new EdlSession(cardService, config.getReadLength(), config.getMaxBlockSize(), config.isSkipSodCheck(), config.isStrictMode());
            }

            throw new IllegalArgumentException("Unsupported document type " + documentType);
        } catch (CardServiceException e) {
            LOGGER.log(Level.WARNING, "Cannot create service", e);
            throw new IllegalArgumentException("Cannot create service");
        }
    }

    /**
     * Like filterReadableGroups but against the full tables. Example: ICAO_MRTD with [1, 3, 14]
     * gives [1, 14], since 3 is not in the ICAO table; EU_EDL with [3, 20] gives [3].
     */
    public static List<Integer> filterAllGroups(final DocumentType documentType, final List<Integer> filter) {
        switch (documentType) {
            case ICAO_MRTD:
                final List<Integer> icaoImportantGroups = new ArrayList<>(ICAO_ALL_GROUPS);

                if (filter != null) {
                    icaoImportantGroups.retainAll(filter);
                }

                return icaoImportantGroups;
            case EU_EDL:
                final List<Integer> euImportantGroups = new ArrayList<>(EU_ALL_GROUPS);

                if (filter != null) {
                    euImportantGroups.retainAll(filter);
                }

                return euImportantGroups;
        }

        throw new IllegalArgumentException("Unsupported document type " + documentType);
    }

    /**
     * Only dispatches on the type. The two parsers treat null bytes differently: the ICAO parser
     * returns null, and the EU parser fails when it builds its stream.
     */
    public static Object parseFile(final DocumentType documentType, final int number, final byte[] fileBytes) throws IOException {
        switch (documentType) {
            case ICAO_MRTD:
                return DocumentFiles.parseIcaoFile(number, fileBytes);
            case EU_EDL:
                return DocumentFiles.parseEuFile(number, fileBytes);
        }

        throw new IllegalArgumentException("Unsupported document type " + documentType);
    }

    /**
     * Numbers without a case return the same byte array that was passed in, so callers must check
     * whether they got a parsed object or raw bytes. Number 6 is parsed with DG2File, 13 with
     * DG15File and 14 with DG14File. Null fileBytes make the ByteArrayInputStream constructor
     * throw NullPointerException.
     */
    public static Object parseEuFile(final int number, final byte[] fileBytes) throws IOException {
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(fileBytes);

        switch (number) {
            case 1:
                return new EdlDG1File(inputStream);
            case 5:
                return new EdlDG5File(inputStream);
            case 6:
                return new DG2File(inputStream);
            case 11:
                return new EdlDG11File(inputStream);
            case 12:
                return new EdlDG12File(inputStream);
            case 13:
                return new DG15File(inputStream);
            case 14:
                return new DG14File(inputStream);
            default:
                return fileBytes;
        }
    }

    /**
     * Null bytes return null before any stream is built. Numbers 5, 6, 8, 9, 10, 13 and 16, and
     * any other unlisted number, return the input array itself unparsed.
     */
    public static Object parseIcaoFile(final int number, final byte[] fileBytes) throws IOException {
        if (fileBytes == null) {
            return null;
        }

        final ByteArrayInputStream inputStream = new ByteArrayInputStream(fileBytes);

        switch (number) {
            case 1:
                return new DG1File(inputStream);
            case 2:
                return new DG2File(inputStream);
            case 3:
                return new DG3File(inputStream);
            case 4:
                return new DG4File(inputStream);
            case 7:
                return new DG7File(inputStream);
            case 11:
                return new DG11File(inputStream);
            case 12:
                return new DG12File(inputStream);
            case 14:
                return new DG14File(inputStream);
            case 15:
                return new DG15File(inputStream);
            default:
                return fileBytes;
        }
    }

    /**
     * Returns the file identifier that the type's lookup gives for the number; filterSupportedTags
     * compares this value against the card's supported list.
     */
    public static short dataGroupTag(final DocumentType documentType, final int number) {
        switch (documentType) {
            case ICAO_MRTD:
                return LDSFileUtil.lookupFIDByDataGroupNumber(number);
            case EU_EDL:
                return EdlDataGroupLookup.fileIdForDataGroup(number);
        }

        throw new IllegalArgumentException("Unsupported document type " + documentType);
    }

    /**
     * Reads chunk by chunk until end of stream and checks the reading state after each read,
     * returning the bytes gathered so far once it turns fatal. The caller owns inputStream and
     * must close it; only the output buffer is closed here.
     */
    public static byte[] readStreamFully(final InputStream inputStream, final int chunkSize, final ReadingState readingState) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final byte[] buffer = new byte[chunkSize];

        try {
            while (true) {
                final int readCount = inputStream.read(buffer, 0, chunkSize);

                if (readCount == -1) {
                    break;
                }

                if (readingState.isFatal()) {
                    return outputStream.toByteArray();
                }

                outputStream.write(buffer, 0, readCount);
            }

            outputStream.flush();
            return outputStream.toByteArray();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Unlike the other switches here, an unhandled type returns false instead of throwing.
     */
    public static boolean isRestrictedTag(final DocumentType documentType, final int number) {
        switch (documentType) {
            case ICAO_MRTD:
                return ICAO_RESTRICTED_GROUPS.contains(number);
            case EU_EDL:
                return EU_RESTRICTED_GROUPS.contains(number);
        }

        return false;
    }

    /**
     * Keeps the order of tags. A tag that the lookup rejects with NumberFormatException is logged
     * in hex and dropped, so the result can be shorter than tags; a null array gives an immutable
     * empty list.
     */
    public static List<Integer> tagsToDataGroups(final int[] tags) {
        if (tags == null) {
            return Collections.emptyList();
        }

        final List<Integer> dataGroupNumbers = new ArrayList<>(tags.length);

        for (final int tag : tags) {
            try {
                dataGroupNumbers.add(LDSFileUtil.lookupDataGroupNumberByTag(tag));
            } catch (final NumberFormatException e) {
                LOGGER.log(Level.WARNING, "Could not find DG number for tag: " + Integer.toHexString(tag), e);
            }
        }

        return dataGroupNumbers;
    }

    /**
     * Uses 16384-byte chunks, so the reading state is checked at most every 16384 bytes.
     */
    public static byte[] readStreamDefault(final InputStream inputStream, final ReadingState readingState) throws IOException {
        return readStreamFully(inputStream, 16384, readingState);
    }
}
