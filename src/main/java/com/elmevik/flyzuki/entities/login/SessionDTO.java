package com.elmevik.flyzuki.entities.login;

import com.elmevik.flyzuki.entities.BaseDTO;

/**
 * Session cookie of a login reply (name and value); its keys are kept by BaseDTO.
 */
public class SessionDTO extends BaseDTO {
}
