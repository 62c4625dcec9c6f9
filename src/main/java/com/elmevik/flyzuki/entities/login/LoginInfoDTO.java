package com.elmevik.flyzuki.entities.login;

import com.elmevik.flyzuki.entities.BaseDTO;

/**
 * Login statistics of a login reply; its keys are kept by BaseDTO.
 */
public class LoginInfoDTO extends BaseDTO {
}
