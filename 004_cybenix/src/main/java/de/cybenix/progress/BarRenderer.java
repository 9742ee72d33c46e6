/*
 * Turns a completed fraction plus optional task, message and timing into one text line: a
 * bracketed bar of '=' and spaces, a floored percentage, a time suffix chosen by the display mode,
 * then the message. The task prefix, the time suffix and the message part each drop out when their
 * input is null, empty or absent. Only the bar and the percentage appear on every line.
 */
package de.cybenix.progress;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

/**
 * Simple fixed-width bar renderer producing a human readable string.
 * Expected output (without task, time and message parts) e.g.:
 *
 * [=========              ]  39%
 *
 * Task, time information and message are appended only when present.
 */
public class BarRenderer implements ProgressRenderer {

    private final int width;
    private final DisplayMode style;
    private final Clock clock;

    public BarRenderer(int width, DisplayMode style, Clock clock) {
        // Widths below 10 become 10, so a zero or negative width still draws a ten-cell bar.
        this.width = Math.max(10, width); // at least 10 chars
        this.style = style == null ? DisplayMode.NONE : style;
        this.clock = clock == null ? Clock.systemDefaultZone() : clock;
    }

    @Override
    public String render(double progress, String task, String message, Optional<Duration> eta, Optional<Instant> startTime) {
        // Out-of-range progress is clamped first. With width 23 and progress 0.39, filled is
        // round(8.97) = 9 cells, while the percentage is floored to 39.
        double clamped = Math.max(0d, Math.min(1d, progress));
        int filled = (int) Math.round(clamped * width);
        StringBuilder bar = new StringBuilder(width);
        for (int i = 0; i < width; i++) {
            bar.append(i < filled ? '=' : ' ');
        }
        // The percentage is padded to three digits, so 5% reads "  5%" and the text after it stays
        // aligned.
        String percentStr = String.format("%3.0f%%", Math.floor(clamped * 100));

        String timeSegment = timeSuffix(clamped, eta, startTime);

        String taskPart = (task == null || task.isEmpty()) ? "" : "[" + task + "] ";
        String messagePart = (message == null || message.isEmpty()) ? "" : " - " + message;

        return taskPart + "[" + bar + "] " + percentStr + timeSegment + messagePart;
    }

    private String timeSuffix(double progress, Optional<Duration> eta, Optional<Instant> startTime) {
        switch (style) {
            case NONE:
                return "";
            case ELAPSED_ONLY:
                return startTime.map(start -> {
                    // Elapsed time is measured with the injected clock, so a fixed clock gives
                    // repeatable output.
                    Duration elapsed = Duration.between(start, Instant.now(clock));
                    return " Elapsed " + formatDuration(elapsed);
                }).orElse("");
            case ETA_ONLY:
                return etaText(progress, eta);
            case BOTH:
                StringBuilder suffix = new StringBuilder();
                startTime.ifPresent(start -> {
                    Duration elapsed = Duration.between(start, Instant.now(clock));
                    suffix.append(" Elapsed ").append(formatDuration(elapsed));
                });
                String etaPart = etaText(progress, eta);
                if (!etaPart.isEmpty()) {
                    // The " |" separator is added only when an elapsed part comes before the ETA
                    // part.
                    if (suffix.length() > 0) {
                        suffix.append(" |");
                    }
                    suffix.append(etaPart);
                }
                return suffix.toString();
            default:
                return "";
        }
    }

    private String etaText(double progress, Optional<Duration> eta) {
        // At exactly full progress the ETA is hidden even when one is supplied.
        if (eta.isEmpty() || progress == 1.0) {
            return "";
        }
        Duration d = eta.get();
        return " ETA " + formatDuration(d);
    }

    private static String formatDuration(Duration d) {
        // Negative durations print by their absolute value. For example, 3725 seconds gives
        // "1h02m05s", 125 gives "2m05s" and 7 gives "7s".
        long totalSeconds = Math.abs(d.getSeconds());
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%dh%02dm%02ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%dm%02ds", minutes, seconds);
        } else {
            return String.format("%ds", seconds);
        }
    }
}
