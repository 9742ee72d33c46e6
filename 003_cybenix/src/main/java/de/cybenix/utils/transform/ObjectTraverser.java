/*
 * Depth-first walk over an object graph from the root: maps contribute only their values,
 * iterables their elements, and every other object goes to the visitor and, if the filter accepts
 * it, is explored through its public no-argument get methods. Objects are tracked by identity, so
 * shared references and cycles are processed once. Getter sets are cached per class for the life
 * of one traverser.
 */
package de.cybenix.utils.transform;

import de.cybenix.utils.collections.CollectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Logger;

class ObjectTraverser {

  private static final Logger logger = Logger.getLogger(ObjectTraverser.class.getCanonicalName());

  private final Object root;
  private final Map<Integer, List<Object>> visited;
  private final Predicate<Object> filter;
  private final Consumer<Object> visitor;
  /**
   * Belongs to one traverser, so each new traversal scans class methods again.
   */
  private final ConcurrentHashMap<Class<?>, Set<Method>> getterCache;

  public ObjectTraverser(Object object, Predicate<Object> filter, Consumer<Object> visitor) {
    this.visited = CollectionUtils.newMap();
    this.root = object;
    this.filter = filter;
    this.visitor = visitor;
    this.getterCache = new ConcurrentHashMap<>();
  }

  void start() {
    traverse(root);
  }

  void traverse(Object in) {

    // Null getter results stop here and never reach the visitor.
    if (Objects.isNull(in)) {
      logger.fine("in is null. Ignoring value");
      return;
    }

    // identity hash codes may collide, so every bucket keeps all visited objects
    Integer code = System.identityHashCode(in);
    List<Object> alreadyVisitedObjects = visited.get(code);
    // Compares with == rather than equals, so two equal but distinct objects are both visited.
    if (alreadyVisitedObjects != null && alreadyVisitedObjects.stream().anyMatch(x -> x == in)) {
      logger.fine("already visited. Ignoring value" + in);
      return;
    }
    // Recorded before descending, so a cycle back to this object stops at the check above instead
    // of recursing without end.
    CollectionUtils.addToValue(code, in, visited, ArrayList::new);

    // Maps and iterables are neither passed to the visitor nor tested by the filter; map keys are
    // never walked.
    if (in instanceof Map) {
      ((Map<Object, Object>) in).forEach((a, b) -> traverse(b));
    } else if (in instanceof Iterable) {
      ((Iterable<Object>) in).forEach(this::traverse);
    } else {
      visitNode(in);
    }
  }

  private void visitNode(Object in) {
    // The visitor runs first and regardless of the filter; the filter only decides whether to
    // descend into the object's getters.
    visitor.accept(in);
    if (filter.test(in)) {
      visitGetters(in);
    }
  }

  void visitGetters(Object in) {
    // Every getter result is traversed, including the one from getClass, whose Class object is
    // then visited too.
    for (Method method : gettersOf(in.getClass())) {
      try {
        Object value = method.invoke(in);
        traverse(value);
      } catch (IllegalAccessException | InvocationTargetException e) {
        // A getter that throws is logged at fine level and skipped, so one failing getter does not
        // stop the walk.
        logger.fine("Not able to invoke getter " + method.getName() + ". Ignoring method.");
      }
    }
  }

  Set<Method> gettersOf(Class<?> clazz) {

    // Keeps public methods, inherited ones included, that are not static, start with get and take
    // no parameters; getName() counts, while getName(int) and a static getInstance() do not.
    return getterCache.computeIfAbsent(clazz, (c) -> {
      Set<Method> getters = new HashSet<>();
      for (Method m : c.getMethods()) {
        if (!Modifier.isStatic(m.getModifiers())) {
          if (m.getName().startsWith("get") && m.getParameterCount() == 0) {
            getters.add(m);
          }
        }
      }
      return getters;
    });
  }
}
