/*
 * Holds one working AccessFlags whose flags A, B and C are set through chained calls; each build
 * call constructs a new AccessFlags from that working object.
 */
package app.passport;

public class AccessControlBuilder {
    private AccessFlags config;

    public AccessControlBuilder() {
        this(new AccessFlags());
    }

    public AccessControlBuilder(AccessFlags config) {
        // The working flags are a newly constructed AccessFlags built from the argument, not the
        // argument reference itself; the no-argument constructor starts from a fresh AccessFlags.
        this.config = new AccessFlags(config);
    }

    public AccessFlags build() {
        return new AccessFlags(this.config);
    }

    public AccessControlBuilder withFlagA(boolean enabled) {
        this.config.setFlagA(enabled);
        return this;
    }

    public AccessControlBuilder withFlagB(boolean enabled) {
        this.config.setFlagB(enabled);
        return this;
    }

    public AccessControlBuilder withFlagC(boolean enabled) {
        this.config.setFlagC(enabled);
        return this;
    }
}
