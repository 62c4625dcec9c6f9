/*
 * Merges two sources into Jersey's service lookup. The first is the classes Jersey's default
 * provider finds through the class loader. The second is the client provider class names kept in
 * the static PROVIDERS map under the requested service name. createClassIterator builds the merged
 * list with no repeated class names, and createIterator instantiates each class from that list, so
 * both share the same order and skip rules. loadClass resolves the map's names, trying the
 * caller's loader before this class's own, and the ignoreOnClassNotFound flag decides throughout
 * whether a failing class is dropped or becomes a ServiceConfigurationError.
 */
package com.elmevik.flyzuki;

import com.sun.jersey.spi.service.ServiceConfigurationError;
import com.sun.jersey.spi.service.ServiceFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Jersey provider lookup that works on Android, where the META-INF/services files of the Jersey
 * jars may be missing from the APK or merged into one. The providers the class loader finds
 * through those files come first; the Jersey client providers named here are added when missing.
 * A provider whose class cannot be loaded (e.g. one needing java.awt) is skipped when Jersey asks
 * to ignore such classes.
 */
public class AndroidServiceIteratorProvider<T> extends ServiceFinder.ServiceIteratorProvider<T> {

    /**
     * Package prefixes joined to the short names below, e.g. CORE + "header.LocaleProvider" gives
     * com.sun.jersey.core.impl.provider.header.LocaleProvider.
     */
    private static final String CORE = "com.sun.jersey.core.impl.provider.";
    private static final String MULTIPART = "com.sun.jersey.multipart.impl.";

    /**
     * The client-side service files of jersey-core and jersey-multipart 1.19.
     */
    private static final Map<String, List<String>> PROVIDERS = new HashMap<String, List<String>>();

    static {
        // Keys are the service interface names Jersey passes as serviceName; createClassIterator
        // looks them up by that exact string, so a service absent here gets only what the default
        // lookup finds.
        PROVIDERS.put("com.sun.jersey.spi.HeaderDelegateProvider", Arrays.asList(
                CORE + "header.LocaleProvider", CORE + "header.EntityTagProvider",
                CORE + "header.MediaTypeProvider", CORE + "header.CacheControlProvider",
                CORE + "header.NewCookieProvider", CORE + "header.CookieProvider",
                CORE + "header.URIProvider", CORE + "header.DateProvider",
                CORE + "header.StringProvider"));
        PROVIDERS.put("com.sun.jersey.spi.inject.InjectableProvider", Arrays.asList(
                CORE + "xml.SAXParserContextProvider", CORE + "xml.XMLStreamReaderContextProvider",
                CORE + "xml.DocumentBuilderFactoryProvider", CORE + "xml.TransformerFactoryProvider",
                MULTIPART + "MultiPartConfigProvider"));
        // The entity providers of jersey-core that read and write alike.
        List<String> entities = Arrays.asList(
                CORE + "entity.StringProvider", CORE + "entity.ByteArrayProvider",
                CORE + "entity.FileProvider", CORE + "entity.InputStreamProvider",
                CORE + "entity.DataSourceProvider", CORE + "entity.RenderedImageProvider",
                CORE + "entity.MimeMultipartProvider", CORE + "entity.FormProvider",
                CORE + "entity.FormMultivaluedMapProvider",
                CORE + "entity.XMLRootElementProvider$App", CORE + "entity.XMLRootElementProvider$Text",
                CORE + "entity.XMLRootElementProvider$General",
                CORE + "entity.XMLJAXBElementProvider$App", CORE + "entity.XMLJAXBElementProvider$Text",
                CORE + "entity.XMLJAXBElementProvider$General",
                CORE + "entity.XMLListElementProvider$App", CORE + "entity.XMLListElementProvider$Text",
                CORE + "entity.XMLListElementProvider$General",
                CORE + "entity.ReaderProvider", CORE + "entity.DocumentProvider");
        // Readers and writers each start from their own copy of the shared entity list, so
        // reader-only classes never reach the writer list; the fixed-size list from Arrays.asList
        // would also reject addAll.
        List<String> readers = new ArrayList<String>(entities);
        readers.addAll(Arrays.asList(
                CORE + "entity.SourceProvider$StreamSourceReader", CORE + "entity.SourceProvider$SAXSourceReader",
                CORE + "entity.SourceProvider$DOMSourceReader",
                CORE + "entity.XMLRootObjectProvider$App", CORE + "entity.XMLRootObjectProvider$Text",
                CORE + "entity.XMLRootObjectProvider$General",
                CORE + "entity.EntityHolderReader",
                MULTIPART + "MultiPartReaderClientSide"));
        PROVIDERS.put("javax.ws.rs.ext.MessageBodyReader", readers);
        List<String> writers = new ArrayList<String>(entities);
        writers.addAll(Arrays.asList(
                CORE + "entity.StreamingOutputProvider", CORE + "entity.SourceProvider$SourceWriter",
                MULTIPART + "MultiPartWriter"));
        PROVIDERS.put("javax.ws.rs.ext.MessageBodyWriter", writers);
    }

    /**
     * Jersey's own lookup, asked first so that providers found through service files keep their
     * order ahead of the ones listed in PROVIDERS.
     */
    private final ServiceFinder.DefaultServiceIteratorProvider<T> mDefault =
            new ServiceFinder.DefaultServiceIteratorProvider<T>();

    @Override
    public Iterator<T> createIterator(Class<T> service, String serviceName, ClassLoader loader,
            boolean ignoreOnClassNotFound) {
        // All instances are created up front rather than lazily, so a failing provider is dropped
        // or reported here instead of partway through the caller's iteration.
        List<T> providers = new ArrayList<T>();
        Iterator<Class<T>> classes = createClassIterator(service, serviceName, loader, ignoreOnClassNotFound);
        while (classes.hasNext()) {
            Class<T> providerClass = classes.next();
            try {
                // newInstance needs an accessible no-argument constructor; any exception or
                // LinkageError from it either skips this provider or, when ignoring is off, ends
                // the whole lookup.
                providers.add(service.cast(providerClass.newInstance()));
            } catch (Exception | LinkageError e) {
                if (!ignoreOnClassNotFound) {
                    throw new ServiceConfigurationError(serviceName + ": " + providerClass.getName() + ": " + e);
                }
            }
        }
        return providers.iterator();
    }

    @Override
    public Iterator<Class<T>> createClassIterator(Class<T> service, String serviceName,
            ClassLoader loader, boolean ignoreOnClassNotFound) {
        List<Class<T>> classes = new ArrayList<Class<T>>();
        // Class names seen so far; add returns false for a repeat, so a class found twice, or both
        // by the default lookup and in PROVIDERS, is kept once at its first position.
        Set<String> names = new LinkedHashSet<String>();
        Iterator<Class<T>> found = mDefault.createClassIterator(service, serviceName, loader, ignoreOnClassNotFound);
        while (found.hasNext()) {
            Class<T> providerClass = found.next();
            if (names.add(providerClass.getName())) {
                classes.add(providerClass);
            }
        }
        // For javax.ws.rs.ext.MessageBodyReader the map gives the 20 shared entity classes plus 8
        // reader-only ones; each name not yet seen is loaded, and one for which loadClass returns
        // null is left out.
        List<String> known = PROVIDERS.get(serviceName);
        if (known != null) {
            for (String name : known) {
                if (names.add(name)) {
                    Class<T> providerClass = loadClass(service, name, loader, ignoreOnClassNotFound);
                    if (providerClass != null) {
                        classes.add(providerClass);
                    }
                }
            }
        }
        return classes.iterator();
    }

    /**
     * Loads through the given class loader, else through this class's; null if neither can and
     * Jersey asked to ignore that.
     */
    @SuppressWarnings("unchecked")
    private Class<T> loadClass(Class<T> service, String name, ClassLoader loader, boolean ignoreOnClassNotFound) {
        Throwable failure = null;
        // Tries the loader Jersey passed, then the one that loaded this class, skipping a null
        // one; initialize is true, so a class whose static initializer needs an absent class fails
        // here with a LinkageError.
        for (ClassLoader classLoader : new ClassLoader[]{loader, getClass().getClassLoader()}) {
            if (classLoader != null) {
                try {
                    Class<?> providerClass = Class.forName(name, true, classLoader);
                    // A class that loads but does not implement the service is passed over like a
                    // missing one, and the next loader is tried.
                    if (service.isAssignableFrom(providerClass)) {
                        return (Class<T>) providerClass;
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    failure = e;
                }
            }
        }
        // Reached only when no loader gave a matching class; failure holds the last error caught,
        // so when both loaders fail the message shows the second one's.
        if (!ignoreOnClassNotFound) {
            throw new ServiceConfigurationError(name + ": " + failure);
        }
        // Null tells createClassIterator to leave this name out of the list.
        return null;
    }
}
