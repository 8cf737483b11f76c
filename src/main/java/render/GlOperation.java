package render;

/** One GL call of a render pass, run by apply(). */
public abstract class GlOperation {
    protected final int glOffsetX;
    protected final int glOffsetY;
    protected final int glOffsetZ;

    protected GlOperation(int glOffsetX, int glOffsetY, int glOffsetZ) {
        this.glOffsetX = glOffsetX;
        this.glOffsetY = glOffsetY;
        this.glOffsetZ = glOffsetZ;
    }

    public abstract void apply();
}
