/*
 * Tests DependencyValidator on Firebase component lists built from marker interfaces. It checks
 * four rules: a cycle of required dependencies is reported with exactly its members, provider
 * dependencies do not close a cycle, set contributions may share a type while plain components may
 * not, and a set dependency links to each member of the set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.DependencyCycleException;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class DependencyValidatorTest {
    interface A { }
    interface B { }
    interface C { }
    interface D { }

    /**
     * Builds a component of the given type with the listed dependencies; the factory's result
     * plays no part in these checks, so it returns null.
     */
    private static Component<?> component(Class<?> type, Dependency... dependencies) {
        Component.Builder<?> builder = Component.builder(type);
        for (Dependency dependency : dependencies) {
            builder.add(dependency);
        }
        return builder.factory(container -> null).build();
    }

    @Test
    public void namesTheComponentsOnACycle() {
        Component<?> a = component(A.class, Dependency.required(B.class));
        Component<?> b = component(B.class, Dependency.required(A.class));
        Component<?> c = component(C.class, Dependency.required(A.class));
        // C depends on the cycle without being on it, and D has no dependencies. Listing C first
        // shows that the exception names only A and B, compared as a set so order does not matter.
        DependencyCycleException e = assertThrows(DependencyCycleException.class,
                () -> DependencyValidator.validate(Arrays.asList(c, a, b, component(D.class))));
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(e.getComponentsInCycle()));
    }

    @Test
    public void providersAreEdgesOnlyAndSetsMayHaveManyMembers() {
        // A provider dependency is resolved late, so it closes no cycle.
        DependencyValidator.validate(Arrays.asList(
                component(A.class, Dependency.required(B.class)),
                component(B.class, Dependency.requiredProvider(A.class))));
        // Two intoSet contributions of String are accepted, whereas two plain String components
        // are rejected as duplicates with IllegalArgumentException.
        DependencyValidator.validate(Arrays.asList(Component.intoSet("x", String.class), Component.intoSet("y", String.class)));
        assertThrows(IllegalArgumentException.class, () -> DependencyValidator.validate(Arrays.asList(
                Component.of("x", String.class), Component.of("y", String.class))));
        // A set dependency makes edges to every member, so a member depending back is a cycle.
        assertThrows(DependencyCycleException.class, () -> DependencyValidator.validate(Arrays.asList(
                component(A.class, Dependency.setOf(String.class)),
                Component.intoSetBuilder(String.class).add(Dependency.required(A.class)).factory(container -> "x").build())));
    }
}
