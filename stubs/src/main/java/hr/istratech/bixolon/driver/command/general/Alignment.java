// Stand-in for the Istratech Bixolon ESC/POS driver, which no registry here serves: the line
// alignment (ESC a n).
package hr.istratech.bixolon.driver.command.general;

public enum Alignment {
    LEFT(0);

    private final int position;

    Alignment(int position) {
        this.position = position;
    }

    /** ESC a n: 0 left, 1 center, 2 right. */
    public byte[] getCommand() {
        return new byte[]{0x1B, 'a', (byte) position};
    }
}
