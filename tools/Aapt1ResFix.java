// Rewrites the values XML of extracted AAR res folders so that aapt1 accepts them together:
// <id> becomes <item type="id">, android: attrs lose their format, and an attr defined again after
// its first definition is dropped (top level) or reduced to a reference (inside a declare-styleable).
import java.io.File;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Walks each res folder named on the command line, visiting its values* directories and their XML
 * files in sorted name order. Every file is passed through fix with one shared set of attr names,
 * so which definition counts as first depends on argument order and then on sorted directory and
 * file names. A file is written back only when something in it was changed.
 */
public class Aapt1ResFix {
    public static void main(String[] args) throws Exception {
        Set<String> defined = new HashSet<>();
        for (String res : args) {
            File[] dirs = new File(res).listFiles(f -> f.isDirectory() && f.getName().startsWith("values"));
            // listFiles returns null when the path is not a readable directory, so such arguments
            // are skipped.
            if (dirs == null) continue;
            Arrays.sort(dirs);
            for (File dir : dirs) {
                File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
                Arrays.sort(files);
                for (File file : files) fix(file, defined);
            }
        }
    }

    static void fix(File file, Set<String> defined) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        boolean changed = false;
        Element root = doc.getDocumentElement();
        // children returns a separate list, so removing a top-level attr inside the loop does not
        // break the walk over its siblings.
        for (Element e : children(root)) {
            if (e.getTagName().equals("id")) {
                // Renaming keeps the existing name attribute, and type="id" is added so the item
                // still declares an id.
                doc.renameNode(e, null, "item");
                e.setAttribute("type", "id");
                changed = true;
            } else if (e.getTagName().equals("attr")) {
                changed |= attr(e, defined, true);
            } else if (e.getTagName().equals("declare-styleable")) {
                for (Element a : children(e)) {
                    if (a.getTagName().equals("attr")) changed |= attr(a, defined, false);
                }
            }
        }
        // Files with no change are never rewritten.
        if (!changed) return;
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.transform(new DOMSource(doc), new StreamResult(file));
    }

    /** Returns true when it changed the attr. */
    static boolean attr(Element a, Set<String> defined, boolean topLevel) {
        String name = a.getAttribute("name");
        if (name.startsWith("android:")) {
            if (!a.hasAttribute("format")) return false;
            a.removeAttribute("format");
            return true;
        }
        // An attr with a format or child elements, such as enum or flag values, is a definition; a
        // bare name is only a reference and never enters the set.
        boolean definition = a.hasAttribute("format") || !children(a).isEmpty();
        if (!definition) return false;
        // Only the first definition of a name is kept. For example, a top-level "color" with a
        // format is kept; a later styleable "color" with a format is reduced to a bare reference.
        if (defined.add(name)) return false;
        if (topLevel) {
            a.getParentNode().removeChild(a);
        } else {
            // Inside a styleable the attr must stay as a member of that styleable, so it is
            // reduced to a reference rather than removed.
            a.removeAttribute("format");
            while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
        }
        return true;
    }

    /**
     * Only element children are collected, which skips text and comment nodes.
     */
    static List<Element> children(Element parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) out.add((Element) n);
        }
        return out;
    }
}
