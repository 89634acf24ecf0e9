// A message: a command byte and its payload.
public final class Packet {
    public final byte command;
    /**
     * Always empty, so every packet is sent with payload length 0.
     */
    public final byte[] payload = new byte[0];

    public Packet(byte command) {
        this.command = command;
    }
}
