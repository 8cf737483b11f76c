package licence;

/** Driving licence data group n lives in elementary file 0x000n. */
public final class EdlDataGroupLookup {

    private EdlDataGroupLookup() {
    }

    public static short fileIdForDataGroup(int number) {
        return (short) number;
    }
}
