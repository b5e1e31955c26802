/*
 * Reads the committed R.java and a res folder, then writes values/public.xml so that each resource
 * the folder defines keeps the id R.java gives it. The first pass collects "type/name" to hex id
 * from every "int name = 0x7f…;" field, taking the type from the latest "class X {" line. The
 * second pass walks each res subfolder and records which "type/name" keys the folder defines,
 * mapped to the name as written in the resource. The output joins the two passes. A non-id entry
 * is written only when both passes have it. Every id from R.java is written, and it is also
 * declared as an item when no values file defines it.
 */
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Build step: writes values/public.xml into a res folder, so that aapt gives every resource that the
 * folder defines the id that the committed R.java holds, and defines each R.id as an item.
 * Usage: java build/PublicXml.java R.java RES_DIR
 */
public class PublicXml {

  public static void main(String[] args) throws Exception {
    // LinkedHashMap keeps the R.java order, so public.xml lists entries in the order they appear
    // there.
    Map<String, String> ids = new LinkedHashMap<>(); // "type/rName" -> hex id
    String type = null;
    Pattern cls = Pattern.compile("class (\\w+) \\{");
    // Only app-range values starting 0x7f match: "public static final int app_name = 0x7f0b0001;"
    // gives group 1 "app_name" and group 2 "0x7f0b0001".
    Pattern field = Pattern.compile("int (\\w+) = (0x7f[0-9a-fA-F]+);");
    for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
      Matcher c = cls.matcher(line);
      if (c.find()) type = c.group(1);
      Matcher f = field.matcher(line);
      // aapt has no styleable resource type, so fields read while inside the styleable class are
      // not collected.
      if (f.find() && !"styleable".equals(type)) ids.put(type + "/" + f.group(1), f.group(2));
    }

    File res = new File(args[1]);
    Map<String, String> defined = new TreeMap<>(); // "type/rName" -> resource name
    for (File dir : res.listFiles()) {
      // Qualifiers are dropped: "drawable-hdpi" gives "drawable" and "values-zh" gives "values",
      // so every values variant is parsed as XML.
      String dirType = dir.getName().split("-")[0];
      for (File file : dir.listFiles()) {
        if (!dirType.equals("values")) {
          // File resources are named by the file name cut at its first dot, so "bg.9.png" becomes
          // "bg".
          String name = file.getName().replaceFirst("\\..*$", "");
          defined.put(dirType + "/" + name, name);
          continue;
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
          if (!(n instanceof Element)) continue;
          Element e = (Element) n;
          // Attrs declared inside declare-styleable are attr resources in R.java. Those prefixed
          // "android:" belong to the platform and get no entry.
          if (e.getTagName().equals("declare-styleable")) {
            for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
              if (a instanceof Element && ((Element) a).getTagName().equals("attr")) {
                String name = ((Element) a).getAttribute("name");
                if (!name.startsWith("android:")) defined.put("attr/" + name, name);
              }
            }
            continue;
          }
          String t = e.getTagName();
          // An <item type="..."> takes its type from that attribute. Tags such as string-array and
          // integer-array all end in "array" and share the R type "array".
          if (t.equals("item")) t = e.getAttribute("type");
          if (t.endsWith("array")) t = "array";
          String name = e.getAttribute("name");
          // R field names turn dots into underscores, so style "Theme.App" is keyed
          // "style/Theme_App" while the written name keeps the dot.
          defined.put(t + "/" + name.replace('.', '_'), name);
        }
      }
    }

    File out = new File(res, "values/public.xml");
    // Creates the values folder when the res folder has none.
    out.getParentFile().mkdirs();
    try (PrintWriter w = new PrintWriter(out, "UTF-8")) {
      w.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      w.println("<resources>");
      for (Map.Entry<String, String> e : ids.entrySet()) {
        String[] key = e.getKey().split("/");
        // An id always uses its R field name. Other types need a defining resource, otherwise name
        // is null and the entry is skipped.
        String name = key[0].equals("id") ? key[1] : defined.get(e.getKey());
        if (name == null) continue;
        // An id that R.java lists but no values file declares is first created as an item, so the
        // <public> line that follows has a resource to pin.
        if (key[0].equals("id") && !defined.containsKey(e.getKey())) w.println("  <item type=\"id\" name=\"" + name + "\"/>");
        w.println("  <public type=\"" + key[0] + "\" name=\"" + name + "\" id=\"" + e.getValue() + "\"/>");
      }
      w.println("</resources>");
    }
  }
}
