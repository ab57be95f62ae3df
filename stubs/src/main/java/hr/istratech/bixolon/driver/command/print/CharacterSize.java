// Stand-in for the Istratech Bixolon ESC/POS driver, which no registry here serves: the character
// size of the printed text (GS ! n).
package hr.istratech.bixolon.driver.command.print;

public enum CharacterSize {
    NORMAL(0x00);

    private final int size;

    CharacterSize(int size) {
        this.size = size;
    }

    /** GS ! n: width and height multipliers; 0x00 is normal size. */
    public byte[] getCommand() {
        return new byte[]{0x1D, '!', (byte) size};
    }
}
