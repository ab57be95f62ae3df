// Stand-in for the Istratech Bixolon ESC/POS driver, which no registry here serves: the code page
// of the printed text (ESC t n) and the charset the text is encoded in.
package hr.istratech.bixolon.driver.command.print;

import java.nio.charset.Charset;

public enum CodePage {
    CP_1252_LATIN1(16, "windows-1252");

    private final int page;
    private final Charset charset;

    CodePage(int page, String charsetName) {
        this.page = page;
        this.charset = Charset.forName(charsetName);
    }

    /** ESC t n: selects the printer's character table. */
    public byte[] getCommand() {
        return new byte[]{0x1B, 't', (byte) page};
    }

    public Charset getCharset() {
        return charset;
    }
}
