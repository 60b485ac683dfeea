/*
 * Checks a list of Firebase components for dependency cycles by building a graph and peeling it in
 * topological order. buildGraph groups nodes by each type they provide, then links every
 * direct-injection dependency both ways: the provider goes into the consumer's dependencies, and
 * the consumer goes into the provider's dependents. validate repeatedly removes nodes that nothing
 * depends on, shrinking the dependents sets of the nodes they need. If fewer nodes are removed
 * than there are components, the stuck nodes are reported in a DependencyCycleException.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.DependencyCycleException;
import com.google.firebase.components.Qualified;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DependencyValidator {
    public static void validate(List<Component> list) {
        Set<Node> set = buildGraph(list);
        // Seeds the queue with nodes that no other node depends on. Example: if A needs B only, A
        // starts ready; removing A empties B's dependents, so B becomes ready and the count
        // reaches 2.
        Set<Node> ready = findIndependent(set);
        int i = 0;
        while (!ready.isEmpty()) {
            Node current = ready.iterator().next();
            ready.remove(current);
            i++;
            for (Node node : current.getDependencies()) {
                node.removeDependent(current);
                if (node.hasNoDependents()) {
                    ready.add(node);
                }
            }
        }
        // A count equal to the list size means every component was peeled. If A needs B and B
        // needs A, neither is ever ready, so the count stays 0 and the exception below names both.
        if (i == list.size()) {
            return;
        }
        ArrayList<Component> arrayList = new ArrayList<>();
        for (Node node : set) {
            // The dependencies sets are never shrunk during peeling, so this keeps nodes that
            // still have an unpeeled dependent and themselves need at least one other node.
            if (!node.hasNoDependents() && !node.hasNoDependencies()) {
                arrayList.add(node.getComponent());
            }
        }
        throw new DependencyCycleException((List) arrayList);
    }

    public static class Node {
        public final Component component;
        public final Set<Node> dependencies = new HashSet();
        public final Set<Node> dependents = new HashSet();

        public Node(Component component) {
            this.component = component;
        }

        public void addDependent(Node node) {
            this.dependents.add(node);
        }

        public void addDependency(Node node) {
            this.dependencies.add(node);
        }

        public Component getComponent() {
            return this.component;
        }

        public Set<Node> getDependencies() {
            return this.dependencies;
        }

        public boolean hasNoDependencies() {
            return this.dependencies.isEmpty();
        }

        public boolean hasNoDependents() {
            return this.dependents.isEmpty();
        }

        public void removeDependent(Node node) {
            this.dependents.remove(node);
        }
    }

    public static class ComponentKey {
        public final Qualified type;
        public final boolean required;

        public ComponentKey(Qualified type, boolean z) {
            this.type = type;
            this.required = z;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ComponentKey)) {
                return false;
            }
            ComponentKey componentKey = (ComponentKey) obj;
            return componentKey.type.equals(this.type) && componentKey.required == this.required;
        }

        @Override
        public int hashCode() {
            // Mixes the type's hash with the boolean's hash (1231 for true, 1237 for false), so
            // keys that are equal under equals always hash alike.
            return ((this.type.hashCode() ^ 1000003) * 1000003) ^ Boolean.valueOf(this.required).hashCode();
        }
    }

    public static Set<Node> buildGraph(List<Component> list) {
        Map<ComponentKey, Set<Node>> map = new HashMap<>(list.size());
        for (Component component : list) {
            Node node = new Node(component);
            for (Qualified type : (Set<Qualified>) component.getProvidedInterfaces()) {
                // The flag is true when the component's isValue() is false; a type provided under
                // a false flag may have only one provider.
                ComponentKey componentKey = new ComponentKey(type, !component.isValue());
                if (!map.containsKey(componentKey)) {
                    map.put(componentKey, new HashSet());
                }
                Set set = map.get(componentKey);
                // Example: two components that both provide type T with isValue() true share the
                // key (T, false). The second finds the set non-empty and triggers the exception.
                if (set.isEmpty() || componentKey.required) {
                    set.add(node);
                } else {
                    throw new IllegalArgumentException(String.format("Multiple components provide %s.", new Object[]{type}));
                }
            }
        }
        for (Set<Node> nodes : map.values()) {
            for (Node node : nodes) {
                for (Dependency dependency : (Set<Dependency>) node.getComponent().getDependencies()) {
                    Set<Node> set;
                    // Only direct-injection dependencies create edges. The lookup key pairs the
                    // interface with isSet(), so a dependency links only to providers whose flag
                    // matches, and a dependency with no match adds no edge.
                    if (dependency.isDirectInjection() && (set = map.get(new ComponentKey(dependency.getInterface(), dependency.isSet()))) != null) {
                        for (Node provider : set) {
                            node.addDependency(provider);
                            provider.addDependent(node);
                        }
                    }
                }
            }
        }
        // A node providing several types sits in several sets; collecting them into one set counts
        // it once.
        Set<Node> hashSet = new HashSet<>();
        for (Set<Node> nodes : map.values()) {
            hashSet.addAll(nodes);
        }
        return hashSet;
    }

    public static Set<Node> findIndependent(Set<Node> set) {
        HashSet hashSet = new HashSet();
        for (Node node : set) {
            if (node.hasNoDependents()) {
                hashSet.add(node);
            }
        }
        return hashSet;
    }
}
