/*
 * Checks Message.parseGradient by serializing the component it builds back to MiniMessage text and
 * comparing strings, so one assertion covers legacy & and § codes, hex colours, resets, decoration
 * tags and gradients together.
 */
package ru.jw.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.junit.jupiter.api.Test;

class MessageTest {

    private static String shown(String text) {
        return MiniMessage.miniMessage().serialize(Message.parseGradient(text));
    }

    @Test
    void coloursDecorationsResetAndGradients() {
        // &x followed by six &-prefixed digits gives #ff0000; &r and <reset> each end the styles
        // before them, so B is not bold and E has no style.
        assertEquals("<bold><#ff0000>A</#ff0000></bold><green>B</green><underlined><#0000ff>C</#0000ff></underlined><#0000ff>D</#0000ff>E",
                shown("&x&F&F&0&0&0&0&lA&r&aB<#0000FF><underlined>C</underlined>D<reset>E"));
        // Each decoration code nests inside the earlier ones, &7 adds gray without closing them,
        // and &z, which is no known code, stays as text.
        assertEquals("<italic>I</italic><italic><strikethrough>S</strikethrough></italic><italic><strikethrough><obfuscated>O</obfuscated>"
                        + "</strikethrough></italic><italic><underlined><strikethrough><obfuscated>U</obfuscated></strikethrough></underlined>"
                        + "</italic><italic><underlined><strikethrough><obfuscated><gray>x&z",
                shown("§oI&mS&kO&nU&7x&z"));
        // A three-letter gradient from black to #0000FF gives black, a midpoint of #00007f and
        // #0000ff.
        assertEquals("<gray>Go </gray><black>a</black><#00007f>b</#00007f><#0000ff>c</#0000ff> <bold>done",
                shown("&7Go <gradient:#000000:#0000FF>abc</gradient> &ldone"));
    }
}
