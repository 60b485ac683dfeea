/*
 * Searches a deck for groups of cards that match a played card, either by equal value or by values
 * that make 15 with it. findGroups drives the search. A card of value 1 takes the deck's value-1
 * cards, and a card matching the deck's total takes the whole deck. Otherwise single cards and
 * multi-card subsets are gathered for both rules in turn. findSubsets builds on combinations,
 * which makes every k-card selection from pairs upward. The instance keeps the deck it was built
 * with and two comparators: one orders cards inside a subset, the other orders the resulting
 * groups.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CombinationFinder {
    /**
     * Shared instance, set once by getInstance and never replaced, so it stays bound to the first
     * deck passed in.
     */
    public static CombinationFinder instance = null;
    /**
     * Read afresh by every search method, so changes to this deck show up in later searches.
     */
    public StateGameManager.Deck source = null;
    public ScoreComparator subsetOrder = null;
    public GroupComparator groupOrder = null;

    public CombinationFinder(StateGameManager.Deck deck) {
        this.source = deck;
        this.subsetOrder = new ScoreComparator();
        this.groupOrder = new GroupComparator();
    }

    /**
     * Returns every unordered pair in index order, each as a new two-element list; e.g. [a,b,c]
     * gives [a,b], [a,c], [b,c]. Fewer than two elements gives an empty list. The pair lists must
     * be mutable because combinations appends to them.
     */
    public static List pairs(List<StateGameManager.Card> list) {
        List list2 = new ArrayList();
        try {
            byte s = (byte) list.size();
            int i = 0;
            while (i < s - 1) {
                int i2;
                i2 = i + 1;
                for (int i3 = i2; i3 < s; i3++) {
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
     * Builds all n-element selections and appends the fixed element at the end of each. Trace n=3
     * over [a,b,c,d]: tail [b,c,d] gives [b,c,a], [b,d,a], [c,d,a]; tail [c,d] gives [c,d,b] and
     * is shorter than 3, so the loop stops with C(4,3)=4 results. findSubsets only calls it with n
     * of 2 or more.
     */
    public static List combinations(int n, List<StateGameManager.Card> elements) {
        List list = new ArrayList();
        try {
            if (n == 2) {
                list = pairs(elements);
            } else {
                // fix the element before the tail, combine it with every (n - 1)-combination of the tail
                int i = 1;
                List arrayList;
                // The do-while runs the body once even when the first tail is already too short;
                // the recursive call then yields nothing.
                do {
                    arrayList = new ArrayList();
                    byte size = (byte) elements.size();
                    for (int i2 = i; i2 < size; i2++) {
                        arrayList.add(elements.get(i2));
                    }
                    List combinations = combinations(n - 1, arrayList);
                    int size2 = combinations.size();
                    for (int i3 = 0; i3 < size2; i3++) {
                        List list2 = (List) combinations.get(i3);
                        list2.add(elements.get(i - 1));
                        list.add(list2);
                    }
                    i++;
                } while (arrayList.size() >= n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The deck argument is used only when the first instance is created; later calls return that
     * same instance and ignore their argument.
     */
    public static synchronized CombinationFinder getInstance(StateGameManager.Deck deck) {
        CombinationFinder combinationFinder;
        synchronized (CombinationFinder.class) {
            if (instance == null) {
                instance = new CombinationFinder(deck);
            }
            combinationFinder = instance;
        }
        return combinationFinder;
    }

    /**
     * Returns a copy of every card in the deck when the card's value equals the deck total or
     * makes 15 with it, else an empty list; e.g. value 6 with total 9 takes all cards.
     */
    public final List collectSameValue(StateGameManager.Card card) {
        List list = new ArrayList();
        try {
            if (card.getValue() == this.source.getTotal() || card.getValue() + this.source.getTotal() == 15) {
                byte size = (byte) this.source.getCards().size();
                for (byte i = 0; i < size; i++) {
                    list.add(this.source.getCards().get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns deck cards that equal the card's value (same) or make 15 with it (!same). i holds
     * the highest primiera value seen so far. A card that reaches or beats it goes to the front;
     * any other card goes to the back. Values 3, 5, 2, 5 give [fourth, second, first, third].
     */
    public final List collectCandidates(StateGameManager.Card card, boolean same) {
        List list = new ArrayList();
        int i = 0;
        try {
            byte b = this.source.size();
            for (byte b2 = 0; b2 < b; b2++) {
                StateGameManager.Card card2 = this.source.getCard(b2);
                if ((same && card.getValue() == card2.getValue()) || (!same && card.getValue() + card2.getValue() == 15)) {
                    if (i > card2.getPrimieraValue()) {
                        list.add(card2);
                    } else {
                        i = card2.getPrimieraValue();
                        list.add(0, card2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the groups of deck cards the card can take, sorted by groupOrder when there are two
     * or more. A null card or an empty deck gives an empty list.
     */
    public List findGroups(StateGameManager.Card card) {
        List list = new ArrayList();
        try {
            if (card != null && this.source.size() > 0) {
                byte i;
                // Each value-1 card in the deck becomes its own group, and one of suit 100 goes to
                // the front. This branch returns as soon as it finds a group, so its result is
                // never sorted.
                if (card.getValue() == 1 && this.source.containsValue((byte) 1)) {
                    for (i = 0; i < this.source.size(); i++) {
                        if (this.source.getCard(i).getValue() == 1) {
                            List arrayList = new ArrayList();
                            arrayList.add(this.source.getCard(i));
                            if (this.source.getCard(i).getSuit() != 100 || list.size() <= 0) {
                                list.add(arrayList);
                            } else {
                                list.add(0, arrayList);
                            }
                        }
                    }
                    if (list.size() > 0) {
                        return list;
                    }
                }
                List collectSameValue = collectSameValue(card);
                if (collectSameValue.size() > 0) {
                    list.add(collectSameValue);
                }
                // Reached only when there is no whole-deck group, since the value-1 branch has
                // already returned if it found any. The loop runs exactly twice, first with same
                // true and then false. Each pass adds single-card matches, then subset matches.
                if (list.size() == 0) {
                    boolean same = true;
                    while (true) {
                        List collectCandidates = collectCandidates(card, same);
                        byte size = (byte) collectCandidates.size();
                        for (i = 0; i < size; i++) {
                            List arrayList2 = new ArrayList();
                            arrayList2.add(collectCandidates.get(i));
                            list.add(arrayList2);
                        }
                        list.addAll(findSubsets(card, same));
                        same = !same;
                        if (same) {
                            break;
                        }
                    }
                }
            }
            if (list.size() > 1) {
                Collections.sort(list, this.groupOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns every subset of two or more pool cards that meets the rule below, each sorted by
     * subsetOrder. All sizes from 2 up to the pool size are tried, so every such subset of the
     * pool is summed. Example: card 7 with same and pool values 2, 3, 4, 5 yields {2,5} and {3,4};
     * every triple sums past 7.
     */
    public List findSubsets(StateGameManager.Card card, boolean same) {
        List arrayList = new ArrayList();
        List list = new ArrayList();
        try {
            List arrayList2 = new ArrayList();
            byte size = this.source.size();
            for (byte i = 0; i < size; i++) {
                // With same, only cards valued below the card join the pool; without it, the
                // whole source does.
                if (same) {
                    StateGameManager.Card card2 = this.source.getCard(i);
                    if (card2.getValue() < card.getValue()) {
                        arrayList2.add(card2);
                    }
                } else {
                    arrayList2.add(this.source.getCard(i));
                }
            }
            size = (byte) arrayList2.size();
            for (int i2 = 2; i2 <= size; i2++) {
                arrayList = combinations(i2, arrayList2);
                int size2 = arrayList.size();
                for (int b = 0; b < size2; b++) {
                    List list2 = (List) arrayList.get(b);
                    byte size3 = (byte) list2.size();
                    int sum = 0;
                    for (byte b2 = 0; b2 < size3; b2++) {
                        sum += ((StateGameManager.Card) list2.get(b2)).getValue();
                    }
                    // A subset qualifies when its sum equals the card's value (same), or when the
                    // sum plus the card makes 15 (!same).
                    if ((same && sum == card.getValue()) || (!same && sum + card.getValue() == 15)) {
                        // Sorting reorders the subset list in place; each list comes fresh from
                        // combinations, so no other result shares it.
                        Collections.sort(list2, this.subsetOrder);
                        list.add(list2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
