/*
 * Implements the database resource by passing each call to the request executor and converting
 * core DTOs into the REST model types with the converter. Each method first reports its route
 * name, with the database id where it has one. It then turns the path id into a scope identifier
 * through ModelFactory.scopeIdentifierOf. Both a core and a REST DatabaseMetaInfoDTO exist, so the
 * REST one is always written fully qualified here.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.model.database.DatabaseMetaInfoDTO;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.api.DatabaseApi2;
import de.cybenix.semspect.server.view.rest.model.DatabaseCreateDTO;
import de.cybenix.semspect.server.view.rest.model.DatabaseCreateDTOMetadata;
import de.cybenix.semspect.server.view.rest.model.DatabasePutDTO;
import de.cybenix.semspect.server.view.rest.model.DatabasesAnswerDTO;
import de.cybenix.semspect.server.view.rest.model.OperationDTO;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

/**
 * Implementation of database resource.
 */
@Controller
public class DatabaseController implements DatabaseApi2 {

  /**
   * Executor behind every database operation in this controller.
   */
  @Autowired
  RequestExecutor2 requestService;

  /**
   * Converts core results, the OperationDTO and DatabaseMetaInfoDTO, into the REST model classes
   * of the same simple names.
   */
  @Autowired
  BaseConverter dtoMapper;

  @Autowired
  ContextEventListener permissionChecker;

  /**
   * Lists all databases, converting each entry one by one. An empty list from listDatabases gives
   * an answer with an empty databases list.
   */
  @Override
  public ResponseEntity<DatabasesAnswerDTO> getDatabases() {
    permissionChecker.notifyEvent(RouteName.GET_DATABASES);

    // go, get all databases!
    List<de.cybenix.semspect.server.view.rest.model.DatabaseMetaInfoDTO> result =
        requestService
            .listDatabases()
            .stream()
            .map(
                db -> dtoMapper.convert(
                    db,
                    de.cybenix.semspect.server.view.rest.model.DatabaseMetaInfoDTO.class)
            )
            .collect(Collectors.toList());
    return ResponseEntity.ok(new DatabasesAnswerDTO().databases(result));
  }

  /**
   * Passes the body's data sources and content description to generateDatabase and returns the
   * resulting core operation converted to the REST OperationDTO. databasePutDTO must be non-null,
   * because its getters are called directly.
   */
  @Override
  public ResponseEntity<OperationDTO> updateDatabase(
      String databaseId,
      DatabasePutDTO databasePutDTO) {
    permissionChecker.notifyEvent(RouteName.PUT_DATABASES_CONTENT, databaseId);

    de.cybenix.semspect.server.core.model.OperationDTO op =
      requestService.generateDatabase(
          ModelFactory.scopeIdentifierOf(databaseId),
          databasePutDTO.getDataSources(),
          databasePutDTO.getContentDescription());

    return
      ResponseEntity.ok(dtoMapper.convert(op, OperationDTO.class));
  }

  /**
   * Fetches the meta info of one database and answers 200 with it converted to the REST type.
   */
  @Override
  public ResponseEntity<de.cybenix.semspect.server.view.rest.model.DatabaseMetaInfoDTO>
  getDatabase(
      String databaseId){
    permissionChecker.notifyEvent(RouteName.GET_DATABASE, databaseId);

    // forward
    DatabaseMetaInfoDTO result = requestService.getDatabaseMetaInfo(ModelFactory.scopeIdentifierOf(databaseId));

    // convert
    de.cybenix.semspect.server.view.rest.model.DatabaseMetaInfoDTO mapped =
        dtoMapper.convert(
            result,
            de.cybenix.semspect.server.view.rest.model.DatabaseMetaInfoDTO.class);

    // reply
    return ResponseEntity.ok().body(mapped);
  }

  /**
   * Both the body and its metadata are optional. Each value is read through Optional, so a missing
   * body or missing metadata yields a null caption and description and empty maps.
   */
  @Override
  public ResponseEntity<de.cybenix.semspect.server.view.rest.model.DatabaseMetaInfoDTO>
  createDatabase(
      String databaseId,
      DatabaseCreateDTO createDto) {

    permissionChecker.notifyEvent(RouteName.CREATE_DATABASE, databaseId);

    DatabaseCreateDTOMetadata metaData = Optional.ofNullable(createDto)
        .map(DatabaseCreateDTO::getMetadata)
        .orElse(null);

    String caption = Optional.ofNullable(metaData)
        .map(DatabaseCreateDTOMetadata::getDatabaseCaption)
        .orElse(null);
    String description = Optional.ofNullable(metaData)
        .map(DatabaseCreateDTOMetadata::getContentDescription)
        .orElse(null);

    // orElse also applies when getAdditionalProperties itself returns null, since Optional.map
    // turns a null result into an empty Optional. The executor therefore gets an empty map, never
    // null.
    Map<String,Object> additionalProperties = Optional.ofNullable(metaData)
        .map(DatabaseCreateDTOMetadata::getAdditionalProperties)
        .orElse(Collections.emptyMap());

    // Read from createDto directly, not from the metadata; a null body or a null config gives an
    // empty map.
    Map<String,Object> configData = Optional.ofNullable(createDto)
        .map(DatabaseCreateDTO::getConfig)
        .orElse(Collections.emptyMap());

    // forward
    DatabaseMetaInfoDTO result = requestService.createDatabase(
        ModelFactory.scopeIdentifierOf(databaseId),
        caption,
        description,
        additionalProperties,
        configData
    );

    // convert
    de.cybenix.semspect.server.view.rest.model.DatabaseMetaInfoDTO mapped =
        dtoMapper.convert(
            result,
            de.cybenix.semspect.server.view.rest.model.DatabaseMetaInfoDTO.class);

    // reply
    return ResponseEntity.ok().body(mapped);
  }

  /**
   * Drops the database and answers 204 No Content with no body. An exception from dropDatabase
   * propagates before any reply is built.
   */
  @Override
  public ResponseEntity<Void> deleteDatabase(
      String databaseId) {
    permissionChecker.notifyEvent(RouteName.DELETE_DATABASE, databaseId);
    requestService.dropDatabase(ModelFactory.scopeIdentifierOf(databaseId));

    return ResponseEntity.noContent().build();
  }
}
