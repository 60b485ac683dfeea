/*
 * Stateless singleton that builds pairs and n-selections like CombinationFinder, but as instance
 * methods that take the size as a byte. combinations takes the element before each tail, recurses
 * on the tail for n-1 and appends that element to each result. pairs ends the recursion at n=2.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CombinationGenerator {
    public static CombinationGenerator instance = null;

    public static synchronized CombinationGenerator getInstance() {
        CombinationGenerator combinationGenerator;
        synchronized (CombinationGenerator.class) {
            if (instance == null) {
                instance = new CombinationGenerator();
            }
            combinationGenerator = instance;
        }
        return combinationGenerator;
    }

    /**
     * Each pair is a new list so callers can append to it; e.g. [a,b,c] gives [a,b], [a,c], [b,c].
     */
    public final List pairs(List<StateGameManager.Card> list) {
        List list2 = new ArrayList();
        try {
            byte size = (byte) list.size();
            int i = 0;
            while (i < size - 1) {
                int i2;
                i2 = i + 1;
                for (int i3 = i2; i3 < size; i3++) {
                    List arrayList = new ArrayList();
                    arrayList.add(list.get(i));
                    arrayList.add(list.get(i3));
                    list2.add(arrayList);
                }
                i = i2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list2;
    }

    /**
     * Stops once the current tail has fewer than n elements; e.g. n=3 over four elements yields
     * four triples, each with its leading element last. Only n of 2 or more reaches the pairs base
     * case.
     */
    public List combinations(byte n, List<StateGameManager.Card> elements) {
        List list = new ArrayList();
        try {
            if (n == 2) {
                list = pairs(elements);
            } else {
                int i = 1;
                List arrayList;
                do {
                    arrayList = new ArrayList();
                    byte size = (byte) elements.size();
                    for (byte b = (byte) i; b < size; b = (byte) (b + 1)) {
                        arrayList.add(elements.get(b));
                    }
                    List combinations = combinations((byte) (n - 1), arrayList);
                    byte size2 = (byte) combinations.size();
                    for (byte b2 = 0; b2 < size2; b2++) {
                        List list2 = (List) combinations.get(b2);
                        list2.add(elements.get(i - 1));
                        list.add(list2);
                    }
                    i++;
                    // Keeps the index in byte range to match the byte loop counter that reads the
                    // tail.
                    i = (byte) i;
                } while (arrayList.size() >= n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
