/*
 * A dossier field of type NUMBER whose values are BigDecimal, built from each raw value's text. A
 * value like "abc" makes addValue throw NumberFormatException.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.converter.ValueConverters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

import java.math.BigDecimal;

public class DossierFieldNumberDTO extends AbstractDossierFieldDTO<DossierFieldNumberDTO, BigDecimal>
{

  public DossierFieldNumberDTO()
  {
    super(ValueConverters.bigDecimalConverter(), DossierValueType.NUMBER);
  }

  @Override
  protected DossierFieldNumberDTO self()
  {
    return this;
  }
}
