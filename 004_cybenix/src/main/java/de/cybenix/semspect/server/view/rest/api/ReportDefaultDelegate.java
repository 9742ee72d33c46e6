/*
 * Fallback delegate for ReportController; with no overrides, the ReportApiDelegate defaults reply
 * 501.
 */
package de.cybenix.semspect.server.view.rest.api;

class ReportDefaultDelegate implements ReportApiDelegate {
    final ReportController reportController;

    ReportDefaultDelegate(ReportController controller) {
        this.reportController = controller;
    }
}
