// Stand-in for the Istratech Bixolon ESC/POS driver, which no registry here serves: builds the
// bytes that print a text with a code page, an alignment and a character size.
package hr.istratech.bixolon.driver.general;

import hr.istratech.bixolon.driver.command.general.Alignment;
import hr.istratech.bixolon.driver.command.print.CharacterSize;
import hr.istratech.bixolon.driver.command.print.CodePage;

public class TextPrinterBuilder {
    private CodePage codePage;
    private Alignment alignment;
    private CharacterSize characterSize;

    private TextPrinterBuilder() {}

    public static TextPrinterBuilder aPrinterBuilder() {
        return new TextPrinterBuilder();
    }

    public TextPrinterBuilder withCodePage(CodePage codePage) {
        this.codePage = codePage;
        return this;
    }

    public TextPrinterBuilder withGeneralControlSequence(Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextPrinterBuilder withTextControlSequence(CharacterSize characterSize) {
        this.characterSize = characterSize;
        return this;
    }

    /**
     * The command is the code page, alignment and character size sequences followed by the text
     * encoded in that code page.
     */
    public TextPrinter buildPrinter(String text) {
        return new TextPrinter(codePage, alignment, characterSize, text);
    }
}
