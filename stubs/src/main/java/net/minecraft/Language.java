// Stand-in for Minecraft's language loading: assets/<mod id>/lang/en_us.json of each mod on the
// classpath (found through its fabric.mod.json), with %s and %1$s filled in from the arguments.
// An unknown key shows as itself.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

/**
 * Only each mod's en_us.json is read, so a chosen language never applies, unlike the game, which
 * layers the selected language over English.
 */
final class Language {
    private static Map<String, String> translations;

    static String translate(String key, Object[] args) {
        String template = translations().get(key);
        if (template == null) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof class_2561 text ? text.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(template, shown);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    private static synchronized Map<String, String> translations() {
        if (translations != null) return translations;
        translations = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                String modId;
                try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    modId = JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
                }
                URL lang = loader.getResource("assets/" + modId + "/lang/en_us.json");
                if (lang == null) continue;
                try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                    translations.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return translations;
    }

    private Language() {}
}
