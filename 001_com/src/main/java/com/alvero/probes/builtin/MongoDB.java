package com.alvero.probes.builtin;

import com.alvero.probes.ReflectionUtil;

import java.util.HashMap;

/**
 * Names the MongoDB driver's operations for {@link MongoDBLW}'s request details: the operation's type
 * by its class, and the namespace ("db.collection") that it works on.
 */
final class MongoDB {
  private MongoDB() {
  }

  /**
   * Keys are full class names. Each operation is entered under both com.mongodb.operation and
   * com.mongodb.internal.operation, so a class from either package resolves.
   */
  static final HashMap<String, String> ourReadOperation2Type = new HashMap<String, String>();
  static final HashMap<String, String> ourWriteOperation2Type = new HashMap<String, String>();
  /**
   * Maps the bulk write request classes, in both the bulk and internal bulk packages, to insert,
   * update or delete.
   */
  static final HashMap<String, String> ourWriteRequestToType = new HashMap<String, String>();

  static {
    String operation = "com.mongodb.operation.";
    String internal = "com.mongodb.internal.operation.";
    for (String[] type : new String[][]{{"FindOperation", "find"}, {"CountOperation", "count"},
      {"CountDocumentsOperation", "countDocuments"}, {"EstimatedDocumentCountOperation", "estimatedDocumentCount"},
      {"DistinctOperation", "distinct"}, {"AggregateOperation", "aggregate"}, {"MapReduceWithInlineResultsOperation", "mapReduce"},
      {"ListCollectionsOperation", "listCollections"}, {"ListIndexesOperation", "listIndexes"}, {"ListDatabasesOperation", "listDatabases"}}) {
      ourReadOperation2Type.put(operation + type[0], type[1]);
      ourReadOperation2Type.put(internal + type[0], type[1]);
    }
    // Aggregate and mapReduce count as writes here only in their to-collection forms; their other
    // forms are in the read table.
    for (String[] type : new String[][]{{"InsertOperation", "insert"}, {"UpdateOperation", "update"}, {"DeleteOperation", "delete"},
      {"FindAndDeleteOperation", "findAndDelete"}, {"FindAndReplaceOperation", "findAndReplace"},
      {"FindAndUpdateOperation", "findAndUpdate"}, {"CreateIndexesOperation", "createIndexes"}, {"DropIndexOperation", "dropIndex"},
      {"CreateCollectionOperation", "createCollection"}, {"DropCollectionOperation", "dropCollection"},
      {"DropDatabaseOperation", "dropDatabase"}, {"RenameCollectionOperation", "renameCollection"},
      {"AggregateToCollectionOperation", "aggregate"}, {"MapReduceToCollectionOperation", "mapReduce"}}) {
      ourWriteOperation2Type.put(operation + type[0], type[1]);
      ourWriteOperation2Type.put(internal + type[0], type[1]);
    }
    for (String[] type : new String[][]{{"InsertRequest", "insert"}, {"UpdateRequest", "update"}, {"DeleteRequest", "delete"}}) {
      ourWriteRequestToType.put("com.mongodb.bulk." + type[0], type[1]);
      ourWriteRequestToType.put("com.mongodb.internal.bulk." + type[0], type[1]);
    }
  }

  /**
   * The operation's namespace as "db.collection", or an empty text where it has none.
   */
  static String getNamespaceFromOperation(Object operation) {
    // An operation with no getNamespace, or one that gives null, yields an empty string rather
    // than null.
    String namespace = ReflectionUtil.callMethod0String(operation, "getNamespace");
    return namespace != null ? namespace : "";
  }
}
