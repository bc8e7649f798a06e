package unnamed;

public final class StatusPacket extends AbstractCommand {
    public StatusPacket() {
        super();
    }

    @Override
    public final int getType() {
        // Type 21 with no payload, so the base reply handling applies.
        return 21;
    }
}
