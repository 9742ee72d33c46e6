/*
 * Per-call adapter from ReportApi's default getter; interface defaults answer every call.
 */
package de.cybenix.semspect.server.view.rest.api;

class ReportApiDelegateWrapper implements ReportApiDelegate {
    final ReportApi reportApi;

    ReportApiDelegateWrapper(ReportApi api) {
        reportApi = api;
    }
}
