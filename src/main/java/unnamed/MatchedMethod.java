package unnamed;

import java.util.TreeMap;

/**
 * The parameter slots of a method that MethodMatcher matched, and the parameter names read from
 * its local-variable table, which the class-file reader hands in through addLocalVariable.
 */
public class MatchedMethod {

    public final int firstSlot;
    public final int slotCount;
    /**
     * True once the method's local-variable table named at least one parameter.
     */
    public boolean debugInfo;
    private final TreeMap<Integer, String> names = new TreeMap<>();

    public MatchedMethod(int firstSlot, int slotCount) {
        this.firstSlot = firstSlot;
        this.slotCount = slotCount;
    }

    /**
     * Records a local-variable table entry; only slots of the parameters are kept.
     */
    public void addLocalVariable(String name, int slot) {
        if (slot >= firstSlot && slot < firstSlot + slotCount) {
            names.put(slot, name);
            debugInfo = true;
        }
    }

    /**
     * The parameter names in slot order, comma-joined.
     */
    public String getNames() {
        StringBuilder sb = new StringBuilder();
        for (String name : names.values()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(name);
        }
        return sb.toString();
    }
}
