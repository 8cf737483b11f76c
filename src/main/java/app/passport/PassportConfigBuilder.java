/*
 * Builds PassportConfig values by editing a private working copy and handing out a fresh copy on
 * each build. Each with method changes the working copy through the package-private setters and
 * returns the builder for chaining, so several configs can be built one after another without
 * later changes reaching earlier results. Fields that have no with method keep the value of the
 * config the builder started from.
 */
package app.passport;

import java.util.List;

import nl.galtatia.mrtd.model.DocumentType;

public class PassportConfigBuilder {
    private PassportConfig config;

    /**
     * Starts from the defaults set by the no-argument PassportConfig constructor.
     */
    public PassportConfigBuilder() {
        this(new PassportConfig());
    }

    /**
     * Copies the given config so changes made through the builder never touch it.
     */
    public PassportConfigBuilder(PassportConfig other) {
        this.config = new PassportConfig(other);
    }

    /**
     * Returns a new copy each time, so the caller's config and the builder's working copy stay
     * independent.
     */
    public PassportConfig build() {
        return new PassportConfig(this.config);
    }

    /**
     * The array is copied when stored, so later writes to the caller's array are not seen; null
     * clears any bytes set before.
     */
    public PassportConfigBuilder withSodBytes(byte[] sodBytes) {
        this.config.setSodBytes(sodBytes);
        return this;
    }

    public PassportConfigBuilder withVerifySod(boolean verifySod) {
        this.config.setVerifySod(verifySod);
        return this;
    }

    /**
     * The list is copied into a new one; passing null leaves the config without tags.
     */
    public PassportConfigBuilder withDataGroupTags(List<Short> dataGroupTags) {
        this.config.setDataGroupTags(dataGroupTags);
        return this;
    }

    public PassportConfigBuilder withActiveAuthEnabled(boolean activeAuthEnabled) {
        this.config.setActiveAuthEnabled(activeAuthEnabled);
        return this;
    }

    public PassportConfigBuilder withChipAuthEnabled(boolean chipAuthEnabled) {
        this.config.setChipAuthEnabled(chipAuthEnabled);
        return this;
    }

    public PassportConfigBuilder withDocumentType(DocumentType documentType) {
        this.config.setDocumentType(documentType);
        return this;
    }

    public PassportConfigBuilder withFastRead(boolean fastRead) {
        this.config.setFastRead(fastRead);
        return this;
    }

    public PassportConfigBuilder withBacEnabled(boolean bacEnabled) {
        this.config.setBacEnabled(bacEnabled);
        return this;
    }

    public PassportConfigBuilder withUseDirectSelect(boolean useDirectSelect) {
        this.config.setUseDirectSelect(useDirectSelect);
        return this;
    }

    public PassportConfigBuilder withMaxBlockSize(int maxBlockSize) {
        this.config.setMaxBlockSize(maxBlockSize);
        return this;
    }

    public PassportConfigBuilder withReadLength(int readLength) {
        this.config.setReadLength(readLength);
        return this;
    }

    public PassportConfigBuilder withPaceEnabled(boolean paceEnabled) {
        this.config.setPaceEnabled(paceEnabled);
        return this;
    }

    public PassportConfigBuilder withEacEnabled(boolean eacEnabled) {
        this.config.setEacEnabled(eacEnabled);
        return this;
    }

    public PassportConfigBuilder withSkipSodCheck(boolean skipSodCheck) {
        this.config.setSkipSodCheck(skipSodCheck);
        return this;
    }
}
