/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.plugins;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.util.xmlb.annotations.Attribute;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads every META-INF/plugin.xml on the class path (once, on first use): the plug-ins, their extension
 * points, extensions (with their attributes; instances made on demand) and actions.
 */
public final class PluginLoader {
    private static final Logger LOG = Logger.getInstance(PluginLoader.class);
    private static final String[] CLASS_ATTRIBUTES =
            {"implementation", "implementationClass", "instance", "serviceImplementation", "builderClass", "factoryClass", "className"};
    private static List<IdeaPluginDescriptor> plugins;
    private static final Map<String, List<Extension>> EXTENSIONS = new LinkedHashMap<>();
    private static final Map<String, String> BEAN_CLASSES = new HashMap<>();
    private static final List<Action> ACTIONS = new ArrayList<>();

    private PluginLoader() {
    }

    /** An action or group of plugin.xml: its id, class, all attributes and the groups it is added to. */
    public record Action(String id, String className, Map<String, String> attributes, List<String> groups, boolean isGroup) {
    }

    /** One registered extension: its point, attributes and (made once, on demand) instance. */
    public static final class Extension {
        private final String point;
        private final Map<String, String> attributes;
        private final IdeaPluginDescriptor plugin;
        private Object instance;
        private boolean created;

        Extension(String point, Map<String, String> attributes, IdeaPluginDescriptor plugin) {
            this.point = point;
            this.attributes = attributes;
            this.plugin = plugin;
        }

        public Map<String, String> getAttributes() {
            return attributes;
        }

        public String attr(String name) {
            return attributes.get(name);
        }

        public IdeaPluginDescriptor getPlugin() {
            return plugin;
        }

        /** The class this extension names (implementation, implementationClass, serviceImplementation, ...). */
        public String getImplementationClass() {
            for (String a : CLASS_ATTRIBUTES) if (attributes.containsKey(a)) return attributes.get(a);
            return null;
        }

        /** The bean (for a bean extension point), the application service, or a new instance of the class named. */
        public synchronized Object getInstance() {
            if (!created) {
                created = true;
                try {
                    instance = create();
                } catch (Throwable e) {
                    LOG.error("cannot create extension " + point + " " + attributes, e);
                }
            }
            return instance;
        }

        private Object create() throws Exception {
            ClassLoader loader = plugin.getPluginClassLoader();
            String beanClass = BEAN_CLASSES.get(point);
            if (beanClass != null) return bean(Class.forName(beanClass, true, loader));
            // Project services get no instance from an extension here, so getInstance gives null
            // for them, whereas the IntelliJ Platform creates them per project through each
            // project's service container.
            if (point.equals("com.intellij.projectService")) return null;
            String name = point.equals("com.intellij.applicationService") && attributes.containsKey("serviceInterface")
                    ? attributes.get("serviceInterface") : getImplementationClass();
            if (name == null) return null;
            Class<?> cl = Class.forName(name, true, loader);
            if (point.equals("com.intellij.applicationService")) return ApplicationManager.getApplication().getService(cl);
            var c = cl.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        }

        private Object bean(Class<?> cl) throws Exception {
            var c = cl.getDeclaredConstructor();
            c.setAccessible(true);
            Object bean = c.newInstance();
            for (Class<?> k = cl; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    Attribute a = f.getAnnotation(Attribute.class);
                    String value = attributes.get(a != null && !a.value().isEmpty() ? a.value() : f.getName());
                    if (value == null || Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    // Only boolean, int and String fields are filled, and only from attributes
                    // named by @Attribute or by the field name, whereas the platform's XML binding
                    // of extension beans also handles other field types and child tags.
                    f.set(bean, t == boolean.class || t == Boolean.class ? Boolean.valueOf(value)
                            : t == int.class || t == Integer.class ? Integer.valueOf(value) : value);
                }
            }
            return bean;
        }

        @Override
        public String toString() {
            return point + attributes;
        }
    }

    private static synchronized void load() {
        if (plugins != null) return;
        plugins = new ArrayList<>();
        // Every plug-in gets this one class loader as its plugin class loader, unlike the IntelliJ
        // Platform, which loads each plug-in with a class loader of its own.
        ClassLoader loader = PluginLoader.class.getClassLoader();
        try {
            Map<String, URL> chosen = new LinkedHashMap<>();
            for (URL url : Collections.list(loader.getResources("META-INF/plugin.xml"))) {
                String id = pluginId(parse(url));
                URL old = chosen.get(id);
                if (old == null || jarInLib(url) && !jarInLib(old)) chosen.put(id, url);
            }
            for (Map.Entry<String, URL> e : chosen.entrySet()) register(e.getKey(), e.getValue(), loader);
        } catch (Exception e) {
            LOG.error("cannot read plugin.xml", e);
        }
    }

    public static synchronized List<IdeaPluginDescriptor> plugins() {
        load();
        return List.copyOf(plugins);
    }

    /** The extensions registered for a point, by its full name (e.g. com.intellij.configurationType). */
    public static synchronized List<Extension> extensions(String point) {
        load();
        return List.copyOf(EXTENSIONS.getOrDefault(point, List.of()));
    }

    /** Every extension point that has extensions, with them, in plugin.xml order. */
    public static synchronized Map<String, List<Extension>> allExtensions() {
        load();
        Map<String, List<Extension>> copy = new LinkedHashMap<>();
        EXTENSIONS.forEach((k, v) -> copy.put(k, List.copyOf(v)));
        return copy;
    }

    public static synchronized List<Action> actions() {
        load();
        return List.copyOf(ACTIONS);
    }

    /** The implementation class registered as application or project service for a class, or null. */
    public static String serviceImplementation(String level, String serviceClass) {
        for (Extension e : extensions("com.intellij." + level + "Service")) {
            if (serviceClass.equals(e.attr("serviceInterface"))) return e.attr("serviceImplementation");
        }
        return null;
    }

    private static Element parse(URL url) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try (InputStream in = url.openStream()) {
            return f.newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    private static String pluginId(Element root) {
        String id = text(root, "id");
        return id != null ? id : text(root, "name");
    }

    private static boolean jarInLib(URL url) {
        String s = url.toString();
        return s.startsWith("jar:") && s.substring(0, s.indexOf("!/")).matches(".*/lib/[^/]+");
    }

    /** The plug-in's directory: the folder above the lib/ folder holding its jar (or -Didea.plugins.path/id). */
    private static Path pluginPath(URL url, String id) throws Exception {
        String s = url.toString();
        boolean jar = s.startsWith("jar:");
        Path root = jar ? Path.of(new URI(s.substring(4, s.indexOf("!/")))) : Path.of(url.toURI()).getParent().getParent();
        if (jarInLib(url)) return root.getParent().getParent();
        String plugins = System.getProperty("idea.plugins.path");
        if (plugins != null && Files.isDirectory(Path.of(plugins, id))) return Path.of(plugins, id);
        return jar ? root.getParent() : root;
    }

    private static void register(String id, URL url, ClassLoader loader) throws Exception {
        Element root = parse(url);
        IdeaPluginDescriptor plugin = new IdeaPluginDescriptor(PluginId.getId(id), text(root, "name"), text(root, "version"), pluginPath(url, id), loader);
        plugins.add(plugin);
        for (Element section : children(root)) {
            switch (section.getTagName()) {
                case "extensionPoints" -> {
                    for (Element ep : children(section)) {
                        String name = ep.hasAttribute("qualifiedName") ? ep.getAttribute("qualifiedName") : id + "." + ep.getAttribute("name");
                        if (ep.hasAttribute("beanClass")) BEAN_CLASSES.put(name, ep.getAttribute("beanClass"));
                    }
                }
                case "extensions" -> {
                    String ns = section.hasAttribute("defaultExtensionNs") ? section.getAttribute("defaultExtensionNs") : section.getAttribute("xmlns");
                    for (Element ext : children(section)) {
                        String point = ns + "." + ext.getTagName();
                        EXTENSIONS.computeIfAbsent(point, k -> new ArrayList<>()).add(new Extension(point, attributes(ext), plugin));
                    }
                }
                case "actions" -> actions(section, null);
                default -> {
                }
            }
        }
    }

    private static void actions(Element parent, String parentGroup) {
        for (Element e : children(parent)) {
            boolean group = e.getTagName().equals("group");
            if (!group && !e.getTagName().equals("action")) continue;
            List<String> groups = new ArrayList<>();
            if (parentGroup != null) groups.add(parentGroup);
            for (Element add : children(e)) {
                if (add.getTagName().equals("add-to-group")) groups.add(add.getAttribute("group-id"));
            }
            ACTIONS.add(new Action(e.getAttribute("id"), e.hasAttribute("class") ? e.getAttribute("class") : null, attributes(e), groups, group));
            if (group) actions(e, e.getAttribute("id"));
        }
    }

    private static Map<String, String> attributes(Element e) {
        Map<String, String> map = new LinkedHashMap<>();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        return Collections.unmodifiableMap(map);
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element c) list.add(c);
        return list;
    }

    private static String text(Element root, String tag) {
        for (Element c : children(root)) if (c.getTagName().equals(tag)) return c.getTextContent().trim();
        return null;
    }
}
