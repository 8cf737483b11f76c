/*
 * Accumulates traffic statistics for a card session. Each APDU passed to addMessage adds its
 * command and response sizes to running totals and maxima, and adds its status word to a
 * run-length list. build turns these, the time elapsed since construction and the optional
 * reporter into a RecordInfo, and the builder can keep taking messages afterwards.
 */
package app.passport;

import java.util.ArrayList;
import java.util.List;

import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.WrappedAPDUEvent;
import net.sf.scuba.smartcards.APDUEvent;

class ApduStatisticsBuilder {
    private ReadingState reporter;
    /**
     * Set when the builder is created, so build reports milliseconds since construction, not since
     * the first message.
     */
    private long startTime = System.currentTimeMillis();
    private long commandBytes = 0;
    private long responseBytes = 0;
    private int apduCount = 0;
    private int maxCommandLength = 0;
    private int maxResponseLength = 0;
    /**
     * Status words in arrival order, where only consecutive repeats are merged: 9000, 9000, 6A82,
     * 9000 gives three entries, 9000 x 2, 6A82 x 1 and 9000 x 1.
     */
    private List<StatusCount> statusCounts = new ArrayList<>();
    
    private static class StatusCount implements RecordInfo.Entry {
        private short status;
        private int count;

        public StatusCount(short status) {
            this(status, 1);
        }
        
        /**
         * Equality compares both the status and the current count, so an entry's equality and hash
         * change after increment.
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            StatusCount other = (StatusCount) obj;
            if (count != other.count)
                return false;
            if (status != other.status)
                return false;
            return true;
        }

        public int hashCode() {
            int result = 1;
            result = 31 * result + count;
            result = 31 * result + status;
            return result;
        }

        public String toString() {
            // Masking with 0xFFFF undoes sign extension, so the negative short for 0x9000 prints
            // as 9000 rather than FFFF9000.
            return Integer.toHexString(0xFFFF & status).toUpperCase() + " x " + count;
        }

        public StatusCount(short status, int count) {
            this.status = status;
            this.count = count;
        }

        @Override
        public short getTag() {
            return status;
        }

        public void increment() {
            count++;
        }

        @Override
        public int getCount() {
            return count;
        }
    }

    public ApduStatisticsBuilder() {
    }
    
    /**
     * Null messages and WrappedAPDUEvent instances leave every counter untouched. A counted message
     * must carry a response.
     */
    public ApduStatisticsBuilder addMessage( APDUEvent message) {
        if ((message != null) && !(message instanceof WrappedAPDUEvent)) {
            apduCount++;
            int commandLength = message.getCommandAPDU().getBytes().length;
            commandBytes += commandLength;
            if (commandLength > maxCommandLength) {
                maxCommandLength = commandLength;
            }
            ResponseAPDU response = message.getResponseAPDU();
            int responseLength = response.getBytes().length;
            responseBytes += responseLength;
            if (responseLength > maxResponseLength) {
                maxResponseLength = responseLength;
            }
            // getSW returns an int, and the cast keeps its low 16 bits to match the short tag
            // stored in StatusCount.
            short status = (short)response.getSW();
            if (statusCounts.isEmpty()) {
                statusCounts.add( new StatusCount(status));
            } else {
                // Only the last entry is compared, which gives the run-length grouping described
                // on the field.
                StatusCount statusCount = statusCounts.get( statusCounts.size() - 1);
                if (statusCount.getTag() == status) {
                    statusCount.increment();
                } else {
                    statusCounts.add( new StatusCount(status));
                }
            }
        }
        return this;
    }

    public RecordInfo build() {
        // Passes the live list, and a reporter that stays null unless withReporter was called
        // first.
        return new RecordInfo( System.currentTimeMillis() - startTime, commandBytes, responseBytes, 
                apduCount, maxCommandLength, maxResponseLength, statusCounts, reporter);
    }

    public ApduStatisticsBuilder withReporter( ReadingState reporter) {
            this.reporter = reporter;
            return this;
    }
}
