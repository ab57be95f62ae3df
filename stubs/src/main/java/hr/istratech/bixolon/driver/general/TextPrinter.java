// Stand-in for the Istratech Bixolon ESC/POS driver, which no registry here serves: the text
// print job TextPrinterBuilder builds.
package hr.istratech.bixolon.driver.general;

import hr.istratech.bixolon.driver.command.general.Alignment;
import hr.istratech.bixolon.driver.command.print.CharacterSize;
import hr.istratech.bixolon.driver.command.print.CodePage;

import java.io.ByteArrayOutputStream;

public class TextPrinter {
    private final byte[] command;

    TextPrinter(CodePage codePage, Alignment alignment, CharacterSize characterSize, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(bytes, codePage.getCommand());
        write(bytes, alignment.getCommand());
        write(bytes, characterSize.getCommand());
        write(bytes, text.getBytes(codePage.getCharset()));
        command = bytes.toByteArray();
    }

    private static void write(ByteArrayOutputStream bytes, byte[] data) {
        bytes.write(data, 0, data.length);
    }

    /** The ESC/POS bytes to send to the printer. */
    public byte[] getCommand() {
        return command;
    }
}
