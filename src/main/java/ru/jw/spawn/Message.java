/*
 * Turns configured message strings into Adventure components and sends them. Text flows from send
 * to parseGradient, which calls convertLegacyToTags and then hands gradient spans to applyGradient
 * and all other text to parse, where the color and decoration tags are read. Legacy & and § codes
 * are rewritten into the same tag syntax first, so both styles can be mixed in one message. All
 * methods are static and share no state.
 */
package ru.jw.spawn;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Message {

    // ====================== Конвертация legacy → теги ======================
    public static String convertLegacyToTags(String text) {
        // Null in gives null out. § is turned into & first, and then the &x hex form is converted
        // before any single codes, because otherwise each &f inside '&x&f&f&0&0&a&a' would be read
        // as its own color.
        if (text == null) return null;
        text = text.replace('§', '&');
        Pattern hexPattern = Pattern.compile("&x((&[0-9a-fA-F]){6})");
        Matcher hexMatcher = hexPattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (hexMatcher.find()) {
            String full = hexMatcher.group(1);
            StringBuilder hex = new StringBuilder(6);
            // The captured run looks like '&f&f&0&0&a&a', and taking every second character gives
            // 'ff00aa', which is emitted as <#FF00AA>.
            for (int i = 0; i < full.length(); i += 2) hex.append(full.charAt(i + 1));
            hexMatcher.appendReplacement(sb, "<#" + hex.toString().toUpperCase() + ">");
        }
        hexMatcher.appendTail(sb);
        text = sb.toString();

        Pattern simplePattern = Pattern.compile("&([0-9a-fA-FlLnNoOmMkKrR])");
        Matcher simpleMatcher = simplePattern.matcher(text);
        sb = new StringBuffer();
        while (simpleMatcher.find()) {
            String code = simpleMatcher.group(1).toLowerCase();
            String replacement = switch (code) {
                // Matching is case-insensitive, so '&C' and '&c' both give <#FF5555>. Color codes
                // become hex tags and formatting codes become named decoration tags.
                case "0" -> "<#000000>"; case "1" -> "<#0000AA>"; case "2" -> "<#00AA00>";
                case "3" -> "<#00AAAA>"; case "4" -> "<#AA0000>"; case "5" -> "<#AA00AA>";
                case "6" -> "<#FFAA00>"; case "7" -> "<#AAAAAA>"; case "8" -> "<#555555>";
                case "9" -> "<#5555FF>"; case "a" -> "<#55FF55>"; case "b" -> "<#55FFFF>";
                case "c" -> "<#FF5555>"; case "d" -> "<#FF55FF>"; case "e" -> "<#FFFF55>";
                case "f" -> "<#FFFFFF>"; case "l" -> "<bold>"; case "m" -> "<strikethrough>";
                case "n" -> "<underlined>"; case "o" -> "<italic>"; case "k" -> "<obfuscated>"; case "r" -> "<reset>";
                default -> "&" + code;
            };
            simpleMatcher.appendReplacement(sb, replacement);
        }
        simpleMatcher.appendTail(sb);
        return sb.toString();
    }

    // ====================== Парсинг тегов в Component ======================
    public static Component parse(String text) {
        // Tags are read left to right. The text before each tag is emitted with the color and
        // decorations active at that point, so a style applies only to text after its tag. A null
        // string yields an empty component.
        if (text == null) return Component.empty();
        text = convertLegacyToTags(text);
        List<TextDecoration> decorations = new ArrayList<>();
        TextColor currentColor = null;
        TextComponent.Builder builder = Component.text();
        StringBuilder currentText = new StringBuilder();
        // Group 1 holds a hex color, and groups 2–7 hold '' for an opening tag or '/' for a
        // closing one. A <gradient:…> opening tag also matches and is dropped from the output,
        // since no branch below handles it.
        Pattern tokenPattern = Pattern.compile(
                "<(#[0-9a-fA-F]{6})>|<(/?)bold>|<(/?)italic>|<(/?)obfuscated>|<(/?)strikethrough>|<(/?)underlined>|<(/?)reset>|<(/?)gradient:([^>]*)>"
        );
        Matcher m = tokenPattern.matcher(text);
        int lastEnd = 0;
        while (m.find()) {
            if (m.start() > lastEnd) currentText.append(text, lastEnd, m.start());
            if (currentText.length() > 0) {
                TextComponent part = Component.text(currentText.toString());
                if (currentColor != null) part = part.color(currentColor);
                for (TextDecoration deco : decorations) part = part.decorate(deco);
                builder.append(part);
                currentText.setLength(0);
            }
            // A new color replaces the current one and no tag closes it; <reset> or </reset>
            // clears both color and decorations. E.g. '<#FF0000>Hi <bold>there' gives red 'Hi '
            // followed by red bold 'there'.
            if (m.group(1) != null) { currentColor = TextColor.fromHexString(m.group(1)); }
            else if (m.group(2) != null) { toggleDecoration(decorations, TextDecoration.BOLD, m.group(2).isEmpty()); }
            else if (m.group(3) != null) { toggleDecoration(decorations, TextDecoration.ITALIC, m.group(3).isEmpty()); }
            else if (m.group(4) != null) { toggleDecoration(decorations, TextDecoration.OBFUSCATED, m.group(4).isEmpty()); }
            else if (m.group(5) != null) { toggleDecoration(decorations, TextDecoration.STRIKETHROUGH, m.group(5).isEmpty()); }
            else if (m.group(6) != null) { toggleDecoration(decorations, TextDecoration.UNDERLINED, m.group(6).isEmpty()); }
            else if (m.group(7) != null) { decorations.clear(); currentColor = null; }
            lastEnd = m.end();
        }
        if (lastEnd < text.length()) currentText.append(text.substring(lastEnd));
        if (currentText.length() > 0) {
            TextComponent part = Component.text(currentText.toString());
            if (currentColor != null) part = part.color(currentColor);
            for (TextDecoration deco : decorations) part = part.decorate(deco);
            builder.append(part);
        }
        return builder.build();
    }

    /**
     * Opening adds a decoration only once, so repeated opening tags don't stack; closing removes
     * it whether or not it was open.
     */
    private static void toggleDecoration(List<TextDecoration> decorations, TextDecoration deco, boolean open) {
        if (open) { if (!decorations.contains(deco)) decorations.add(deco); }
        else { decorations.remove(deco); }
    }

    // ====================== Градиент ======================
    public static Component parseGradient(String input) {
        // Spans are matched lazily, so each one ends at its first </gradient>, and '.' excludes
        // newlines, so a span crossing a line break is not matched. Text outside the spans goes
        // through parse. On any exception, the converted input is returned as plain text.
        try {
            input = convertLegacyToTags(input);
            Pattern gradPattern = Pattern.compile("<gradient:(#[0-9a-fA-F]{6}):(#[0-9a-fA-F]{6})>(.*?)</gradient>");
            Matcher m = gradPattern.matcher(input);
            Component result = Component.empty();
            int lastEnd = 0;
            while (m.find()) {
                if (m.start() > lastEnd) result = result.append(parse(input.substring(lastEnd, m.start())));
                String color1 = m.group(1); String color2 = m.group(2); String gradText = m.group(3);
                result = result.append(applyGradient(gradText, color1, color2));
                lastEnd = m.end();
            }
            if (lastEnd < input.length()) result = result.append(parse(input.substring(lastEnd)));
            return result;
        } catch (Exception e) { return Component.text(input); }
    }

    /**
     * Each character gets a color interpolated between the two ends, with every channel truncated
     * to an int. E.g. 'abc' from #000000 to #FFFFFF gives ratios 0, 0.5 and 1, i.e. grey levels 0,
     * 127 and 255. A single character takes the first color.
     */
    private static Component applyGradient(String text, String hex1, String hex2) {
        Color c1 = Color.decode(hex1); Color c2 = Color.decode(hex2);
        int length = text.length(); TextComponent.Builder builder = Component.text();
        for (int i = 0; i < length; i++) {
            double ratio = length > 1 ? (double) i / (length - 1) : 0;
            int r = (int) (c1.getRed() + ratio * (c2.getRed() - c1.getRed()));
            int g = (int) (c1.getGreen() + ratio * (c2.getGreen() - c1.getGreen()));
            int b = (int) (c1.getBlue() + ratio * (c2.getBlue() - c1.getBlue()));
            TextColor color = TextColor.color(r, g, b);
            builder.append(Component.text(String.valueOf(text.charAt(i))).color(color));
        }
        return builder.build();
    }

    // ====================== Отправка сообщений ======================
    public static void send(CommandSender sender, jwSpawn plugin, String messageKey, String... replacements) {
        // Nothing is sent when the key is switched off or has no text. A sender that is not a
        // player gets the English text.
        ConfigManager config = plugin.getConfigManager();
        if (!config.isMessageEnabled(messageKey)) return;
        Player player = sender instanceof Player ? (Player) sender : null;
        String raw = config.getMessageText(messageKey, player);
        if (raw.isEmpty()) return;
        String prefix = config.getPrefix();
        String fullMessage = prefix + raw;
        // Replacements are placeholder/value pairs applied to the prefix and the text together,
        // replacing every occurrence; e.g. ('%time%', '5') turns 'in %time%s' into 'in 5s'. An
        // unpaired last element is ignored.
        for (int i = 0; i < replacements.length - 1; i += 2) fullMessage = fullMessage.replace(replacements[i], replacements[i + 1]);
        try {
            Component component = parseGradient(fullMessage);
            Audience.audience(sender).sendMessage(component);
            // If parsing or sending throws, the unparsed string is sent to chat instead.
            if (player != null && config.isSendAllMessagesToActionbar()) player.sendActionBar(component);
        } catch (Exception e) { sender.sendMessage(fullMessage); }
    }
}
