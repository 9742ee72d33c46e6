/*
 * Serves the frontend configuration as a plain map after reporting the route to the context event
 * listener. The map holds the configured frontend entries plus two selection flags and the app
 * name override taken from the core configuration.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.CoreConfigurationView;
import de.cybenix.semspect.server.view.rest.FrontendConfiguration;
import de.cybenix.semspect.server.view.rest.api.FrontendConfigApiDelegate;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@Controller
public class ConfigController implements FrontendConfigApiDelegate {

  @Autowired RequestExecutor2 requestService;
  @Autowired FrontendConfiguration frontendConfiguration;
  @Autowired ContextEventListener permissionChecker;
  @Autowired CoreConfigurationView coreConfiguration;

  @Override
  public ResponseEntity<Map<String,Object>> getFrontendConfig(){
    permissionChecker.notifyEvent(RouteName.GET_FRONTEND_CONFIG);
    // Copies the frontend map into a new HashMap, so the puts below leave the configuration's own
    // map untouched.
    final Map<String, Object> result = new HashMap<>(frontendConfiguration.getFrontend());
    // put replaces existing keys, so a frontend entry named enableCaptionSelection,
    // enableDescriptionSelection or appNameOverride is overridden by the core value.
    result.put("enableCaptionSelection", coreConfiguration.isEnableCaptionPropertySelection());
    result.put("enableDescriptionSelection", coreConfiguration.isEnableDescriptionPropertySelection());
    result.put("appNameOverride", coreConfiguration.getAppNameOverride());

    return ResponseEntity.ok(result);
  }

}
