/*
 * Abstract serializable base holding a settable timestamp and a class token. Subclasses must pass
 * the token to the protected constructor Lombok generates.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class Timestamped<T> implements Serializable {

    private static final long serialVersionUID = 773049L;

    private @Getter @Setter
    Long timestamp;

    /**
     * Transient, so it is not written on serialization and reads back as null.
     */
    private final transient Class<? extends T> typeParameterClassField;
}
