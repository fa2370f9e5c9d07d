/*
 * Adds to the annotated descriptor its backing reflection element and access to its annotations,
 * singly by qualified name or as a list.
 */
package annotation;

import descriptors.AnnotatedDescriptor;

import java.lang.reflect.AnnotatedElement;
import java.util.List;

import naming.QualifiedName;

public interface AnnotatedSource extends AnnotatedDescriptor {

    AnnotatedElement getJavaElement();

    FontSettings findAnnotation(QualifiedName name);

    List<FontSettings> getAnnotations();

}
