/*
 * Holds one export's settings as plain fields for ExportJob: model class, optional where clause
 * where null exports all rows, header column list, base file name used in the Drive title, and
 * progress label, plus the job that created it.
 */
package hr.pelsarix.drivesync;

import hr.pelsarix.model.ModelExt;

final class ExportSpec {
    final ExportJob owner;
    Class<? extends ModelExt> modelClass;
    String[] columns;
    String fileName;
    String label;
    String whereClause;

    ExportSpec(ExportJob owner, Class<? extends ModelExt> modelClass, String whereClause, String[] columns, String baseFileName, String label) {
        this.owner = owner;
        this.modelClass = modelClass;
        this.columns = columns;
        this.fileName = baseFileName;
        this.label = label;
        this.whereClause = whereClause;
    }
}
