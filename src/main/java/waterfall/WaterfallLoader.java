/*
 * Base for the loaders. prepare() builds one Slot per manager URL. Each slot takes the URL's
 * summed history weight as its score and a fresh history entry that a subclass may weight, and the
 * slots are then sorted highest score first. notifyIfExhausted() tells the manager when every slot
 * holds a request in ERROR or FAILED state. Subclasses set done and winner.
 */
package waterfall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class WaterfallLoader {


    protected final WaterfallManager manager;

    protected boolean done = false;

    protected Slot[] slots;

    Slot winner;


    WaterfallLoader(WaterfallManager manager) {
        this.manager = manager;
    }


    public void prepare(){

        String[] urls = manager.urls;

        List<Slot> list = new ArrayList<>();

        for (String url : urls) {

            Slot slot = new Slot();

            slot.url = url;

            slot.score = manager.getWeight(url);

            // Each prepare appends one new entry per URL, so every run adds to that URL's history.
            slot.weightEntry = manager.addHistoryEntry(url);

            list.add(slot);
        }


        // sort by score, highest first
        Collections.sort(list, new Comparator<Slot>() {

            @Override
            public int compare(Slot o1, Slot o2) {

                // Descending order: scores 5 and 2 give sub 3 and return -1, which puts 5 first.
                // Equal scores keep their input order because Collections.sort is stable.
                int sub = o1.score - o2.score;
                if (sub > 0) {
                    return -1;
                } else if (sub < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        slots = new Slot[urls.length];

        list.toArray(slots);
    }

    /**
     * notifies the manager once every request has failed
     */
    protected void notifyIfExhausted() {

        int count = 0;

        for (int i = 0; i < slots.length; i++) {
            Slot slot = slots[i];

            if (slot == null) continue;

            if (slot.request != null && (slot.request.getState() == FetchTask.State.ERROR || slot.request.getState() == FetchTask.State.FAILED)) {
                count++;
            }

        }

        // Slots cleared to null are skipped, so this equality holds only when no slot was cleared
        // and all have failed.
        if (count == slots.length) {
            manager.onLoaderExhausted(this);
        }

    }

    abstract String getName();

    class Slot {

        FetchTask request;

        /**
         * launch order in the staggered loader
         */
        public int attempt;

        /**
         * summed weight from the history
         */
        public int score;

        /**
         * order in which the response arrived
         */
        public int position;

        String url;

        public WaterfallManager.WeightEntry weightEntry;

    }
}
