/*
 * Console of the box stand-in (see Box): reads the remote control from standard input, one key a
 * line by its KeyEvent name without KEYCODE_, and the commands launch, boot, start <Activity>
 * [name=int ...], click <view-id-name>, power, wait <seconds>, shot <file.png> and quit. After each
 * line it prints what is on screen and the su command lines that came since. Run by Start.
 */
package box;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Console {
    @Test
    public void run() throws Exception {
        Box box = new Box();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            if (words[0].equals("quit")) return;
            System.out.println("> " + line.trim());
            try {
                switch (words[0]) {
                case "launch": box.launch(); break;
                case "boot": box.boot(); break;
                case "power": box.power(); break;
                case "click": box.click(words[1]); break;
                case "wait": box.waitSeconds(Double.parseDouble(words[1])); break;
                case "shot":
                    box.shot(new File(words[1]));
                    System.out.println("shot: " + words[1]);
                    break;
                case "start":
                    Map<String, Integer> extras = new LinkedHashMap<>();
                    for (int i = 2; i < words.length; i++) {
                        String[] pair = words[i].split("=", 2);
                        extras.put(pair[0], Integer.parseInt(pair[1]));
                    }
                    box.start(words[1], extras);
                    break;
                default: box.key(words[0]);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                System.out.println("!! " + e);
            }
            System.out.print(box.screen());
            for (String su : box.takeSuLines()) System.out.println("su: " + su);
        }
    }
}
