// Stand-in for the game's scoreboard (the game is not served here): one sidebar objective, shown
// once it holds a score.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_269 {
    private final class_266 sidebar = new class_266();
    private final List<class_9011> sidebarScores = new ArrayList<>();

    /** The objective shown in the slot, or null. */
    public class_266 method_1189(class_8646 slot) {
        return slot == class_8646.field_45157 && !sidebarScores.isEmpty() ? sidebar : null;
    }

    public Collection<class_9011> method_1184(class_266 objective) {
        return objective == sidebar ? sidebarScores : List.of();
    }

    /** The stand-in game's `sidebar` line. */
    public void addSidebarScore(String owner, int value) {
        sidebarScores.add(new class_9011(owner, value, null));
    }
}
