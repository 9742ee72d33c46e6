/*
 * Runs one request end to end. Inside a transaction opened from the OperationContext, it verifies
 * data revisions on session routes, builds and executes the action, transforms its output and
 * builds a QueryResult. It then converts that result to the caller's output type O. Success
 * commits and any throwable rolls back; known failures are mapped to an error QueryResult instead
 * of propagating.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.action.Action;
import de.cybenix.semspect.server.core.action.ActionFactory;
import de.cybenix.semspect.server.core.action.ExceptionMapper;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.OperationContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.Function;

import org.tinylog.Logger;

public class RequestExecutor<O> {
    /**
     * Picks the action to run from the context's ActionFactory; it is applied once per run, after
     * the revision check.
     */
    final Function<ActionFactory, Action<?>> actionFactory;
    final OperationContext context;
    final Function<DataTransferObject, DataTransferObject> dataTransformer;
    final Function<DataTransferObject, QueryResult> resultBuilder;
    final AccessMode accessMode;
    final BackendDataVersionAction versionAction;
    private final ExceptionMapper exceptionMapper;
    private final ResultMapper errorMapper;
    private final QueryResultFunction<O> outputConverter;
    private final RouteName route;

    RequestExecutor(Function<ActionFactory, Action<?>> actionFactory,
                    OperationContext context,
                    Function<DataTransferObject, DataTransferObject> dataTransformer,
                    Function<DataTransferObject, QueryResult> resultBuilder,
                    AccessMode accessMode,
                    BackendDataVersionAction versionAction,
                    ExceptionMapper exceptionMapper,
                    ResultMapper errorMapper,
                    QueryResultFunction<O> outputConverter,
                    RouteName route) {
        this.actionFactory = actionFactory;
        this.context = context;
        this.dataTransformer = dataTransformer;
        this.resultBuilder = resultBuilder;
        this.accessMode = accessMode;
        this.versionAction = versionAction;
        this.exceptionMapper = exceptionMapper;
        this.errorMapper = errorMapper;
        this.outputConverter = outputConverter;
        this.route = route;
    }

    public O toResponseEntity() {
        // Both success results and mapped-failure results reach the output converter; only
        // untranslated throwables escape.
        QueryResult result = runWithTransaction();
        Logger.debug("Mapping result {}", result);
        return outputConverter.apply(result);
    }

    private QueryResult runWithTransaction() {
        // The resource is closed after commit or rollback. Failures while opening or closing it
        // also reach the outer catch.
        try (var transaction = context.open(accessMode, versionAction, route)) {
            try {
                checkDataChanges();
                Logger.debug("Running query {}", this);
                QueryResult result = computeResult();
                Logger.debug("Obtained result {}", result);
                transaction.commit();
                return result;
            } catch (Throwable throwable) {
                transaction.rollback();
                throw throwable;
            }
        } catch (Throwable e) {
            if (CoreSettings.debugEnabled)
                e.printStackTrace();
            // known failures become an error result, anything else is rethrown
            Optional<SemspectException> translated = exceptionMapper.toActionException(e);
            if (translated.isEmpty()) throw e;
            // The mapped result is returned outside any transaction, because the transaction was
            // already rolled back and closed.
            return errorMapper.map(translated.get());
        }
    }

    private QueryResult computeResult() {
        DataTransferObject data = createAction().execute();
        // Order matters: dataTransformer reshapes the action's DTO before resultBuilder turns it
        // into a QueryResult.
        return resultBuilder.apply(dataTransformer.apply(data));
    }

    private Action<?> createAction() {
        return actionFactory.apply(context.getActionFactory());
    }

    private void checkDataChanges() {
        // Routes without a session skip the revision check, so only session routes can fail here
        // before the action runs.
        if (route.isSessionRequired()) {
            Logger.debug("Checking for Data changes on route {}", route);
            context.getRequestContext().revisionTracker().verify();
        } else Logger.debug("Not checking for data changes on route {}", route);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", RequestExecutor.class.getSimpleName() + "[", "]")
                .toString();
    }
}
