package de.cybenix.semspect.server.neo4japp.database;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.neo4j.graphdb.Result;

/**
 * Utility methods on {@link Result Neo4j query results}
 */
public class ResultHelper {

    /**
     * Ensures that the result only consists of one single record.
     * Otherwise throws exceptions.
     * @param result a query result
     * @return a single {@link Map} element
     * @throws NoResultException    if the result is empty
     * @throws MultipleResultsException if the result contains more than one record
     */
    public static Map<String, Object> singleRecord(Result result) {
        // The passed result is always closed here, whether a record is returned or an exception is
        // thrown. At most two records are read.
        try(var res = result){
            if(res.hasNext()){
                var record = res.next();
                if(res.hasNext()){
                    throw new MultipleResultsException();
                }else{
                    return record;
                }
            }else{
                throw new NoResultException();
            }
        }
    }

    /**
     * @param result a query result
     * @param getter a getter for the records in that result
     * @return a {@link Set} containing every record only once
     */
    public static <T> Set<T> collectToSet(Result result, Function<Map<String, Object>, T> getter) {
        // Records whose getter values are equal collapse into one entry.
        return result.stream().map(getter).collect(Collectors.toSet());
    }
}
