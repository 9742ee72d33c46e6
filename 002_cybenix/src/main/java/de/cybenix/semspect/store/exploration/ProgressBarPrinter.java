package de.cybenix.semspect.store.exploration;

import me.tongfei.progressbar.ProgressBarConsumer;

/**
 * Prints progress bar updates line by line, labelling the elapsed and remaining time parts.
 */
class ProgressBarPrinter implements ProgressBarConsumer {

    /**
     * Get the maximum rendered length of a progress bar that is used within this consumer.
     */
    public int getMaxRenderedLength() {
        return 150;
    }

    @Override
    public void accept(final String str) {
        // Keeps the text up to "]" and everything after the first "("; the part in between is
        // dropped. For example, "x [==] 5/10 (0:10 / 0:20)" prints as "x [==] (ETD 0:10 / ETA
        // 0:20)". Without a "/" after "(", backParts[1] throws.
        final String frontPart = str.substring(0, str.indexOf( "]" ) + 1);
        final String backPart = str.substring(str.indexOf("(")+1);
        final String[] backParts = ("(ETD " + backPart).split("/", 2);
        final String etd = backParts[0];
        final String eta = "/ ETA" + backParts[1];
        System.out.println(frontPart + " " + etd + eta);
    }

    public void close() { }

}
